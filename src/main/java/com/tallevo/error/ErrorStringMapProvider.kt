package com.tallevo.error

/**
 * Returns a map between error string and the [AugustOperationException.OperationErrorCode].
 */
internal object ErrorStringMapProvider: () -> Map<String, AugustOperationException.OperationErrorCode> {
    override fun invoke(): Map<String, AugustOperationException.OperationErrorCode> {
        // If two codes share an errorString, associateBy keeps the one declared last.
        return AugustOperationException.OperationErrorCode.values().associateBy { it.errorString }.toMap()
    }

}
