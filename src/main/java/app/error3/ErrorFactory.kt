package app.error3

import bleerror.DecodingBleError

/**
 * Error factory class
 */
object ErrorFactory {

    /**
     * Create custom error
     */
    public fun createError(
        code: BleErrorCode,
        message: String? = null,
        index: Int? = null,
        expectedLength: Int? = null,
        actualLength: Int? = null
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
        actualLength?.let { _additionalProperties["actualLength"] = it }

        // Merge default and custom extra info
        _additionalProperties.putAll(extraInfoMap)

        return DecodingBleError(code, _additionalProperties)
    }
}
