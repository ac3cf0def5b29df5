/*
 * Error value pairing a BleErrorCode with a user-info map, plus a default decode-failure code.
 */
package bleerror

import app.error3.BleErrorCode

data class DecodingBleError(
    @JvmField val code: BleErrorCode,
    @JvmField val userInfo: Map<String, Any?>,
) : Error() {
    companion object {
        val DEFAULT_CODE: BleErrorCode = errors.DecodeErrorCodes.DECODE_FAILED
    }
}
