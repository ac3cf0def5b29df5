/*
 * Concrete StatusError; its companion holds DEFAULT_CODE, zero, as a code value.
 */
package app.error

class ResponseError(code: Int, errorMessage: String) :
    StatusError(code, errorMessage) {
    companion object {
        const val DEFAULT_CODE = 0
    }
}
