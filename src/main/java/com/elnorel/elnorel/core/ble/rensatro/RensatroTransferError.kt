/*
 * Defines the two RensaTro unlock failure kinds as exceptions, each with a fixed code string that
 * the coordinator reports to analytics as the failure reason.
 */
package com.elnorel.elnorel.core.ble.rensatro

sealed class RensatroTransferError(
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    abstract val code: String

    class ConnectionFailed(
        message: String,
        cause: Throwable? = null,
    ) : RensatroTransferError(message, cause) {
        override val code: String = "connection_failed"
    }

    class TransactionFailed(
        message: String,
        cause: Throwable? = null,
    ) : RensatroTransferError(message, cause) {
        override val code: String = "transaction_failed"
    }

}
