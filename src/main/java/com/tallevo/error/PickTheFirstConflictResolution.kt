package com.tallevo.error

/**
 * Resolves a conflict between [AugustOperationException.OperationErrorCode]s by returning the first of the list.
 */
internal object PickTheFirstConflictResolution :(Int, List<AugustOperationException.OperationErrorCode>) -> AugustOperationException.OperationErrorCode {
    override fun invoke(
        suffix: Int,
        errorCodes: List<AugustOperationException.OperationErrorCode>,
    ): AugustOperationException.OperationErrorCode {
        // The suffix is ignored, and an empty list throws IndexOutOfBoundsException, so callers
        // must pass at least one code.
        return errorCodes[0]
    }
}
