package app.error3

import bleerror.DecodingBleError

/**
 * Error factory class
 */
object ErrorFactory {

    /**
     * Create custom error
     */
    @JvmStatic
    public fun createError(
        code: BleErrorCode,
        message: String? = null,
        index: Int? = null,
        expectedLength: Int? = null,
        dataSize: Int? = null
    ): DecodingBleError {
        // Only `code` and the non-null arguments reach the returned error.
        val customErrorCode = DecodingBleError.DEFAULT_CODE

        // Get default extra info
        val extraInfoMap = emptyMap<String, Any?>()

        // Prepare additional properties
        val _additionalProperties = mutableMapOf<String, Any?>()

        // Null arguments are skipped, so absent values never appear as keys holding null.
        message?.let { _additionalProperties["message"] = it }
        index?.let { _additionalProperties["index"] = it }
        expectedLength?.let { _additionalProperties["expectedLength"] = it }
        dataSize?.let { _additionalProperties["actualLength"] = it }

        // Merge default and custom extra info
        _additionalProperties.putAll(extraInfoMap)

        return DecodingBleError(code, _additionalProperties)
    }

    /**
     * An error of the given type, as the RFID result reports it: the expected and the actual length
     * go into the additional properties, errorCode names the family that errorType belongs to.
     */
    fun createBleError(
        errorCode: BleErrorCode,
        errorType: BleErrorCode,
        message: String? = null,
        expected: Int? = null,
        actual: Int? = null
    ): DecodingBleError = createError(errorType, message, null, expected, actual)
}
