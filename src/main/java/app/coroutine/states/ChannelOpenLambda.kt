/*
 * Opens the session's secure channel and, only if that succeeds, sets the lock time, returning one
 * Result for both steps. A failed open resets the connection state to IDLE, and any failure clears
 * isLockTimeSet.
 */
package app.coroutine.states

import app.ble.session.ConnectionState2
import app.ble.session.SecureBlePeripheral
import logging.Logger2
import u3.GeneralError

class ChannelOpenLambda(
    private val session: SecureBlePeripheral
) {
    suspend operator fun invoke(): kotlin.Result<kotlin.Unit> {
            var openResult = session.openSecureChannel()
            if (openResult.isFailure) {
                Logger2.forest.b("Failed to open secure channel")
                session.connectionState = ConnectionState2.IDLE
            }
            // A failed open is carried forward with its own exception, so the check below also
            // runs for it.
            openResult = if (openResult.isSuccess) session.setLockTime() else Result.failure(
                openResult.exceptionOrNull() ?: GeneralError.FACTORY.otherError(GeneralError.OTHER, "No exception found")
            )
            if (openResult.isFailure) {
                Logger2.forest.b("Failed to set lock time")
                session.isLockTimeSet = false
            }
            return openResult
        }
}
