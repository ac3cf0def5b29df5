/*
 * Sealed hierarchy of external resource failures: DataError carries an info map, OtherError wraps
 * another Throwable and reuses its message, and the other two carry nothing.
 */
package com.assaabloy.smartdevicekit.shared.error

sealed class ExternalResourceError(
    override val message: String? = null,
    val info: Map<String, Any?>? = null,
) : Throwable(message) {

    class DataError(
        failureInfo: Map<String, Any?>?,
    ) : ExternalResourceError("External Resource Error with data", failureInfo)

    class UnknownHost : ExternalResourceError()

    class Unauthenticated : ExternalResourceError()

    data class OtherError(val underlyingError: Throwable) : ExternalResourceError(underlyingError.message)
}
