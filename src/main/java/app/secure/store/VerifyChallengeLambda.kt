/*
 * Sends a challenge answer on the card channel and maps the reply to success only when its parsed
 * lock result code is 0, while a transport failure passes through as a failure.
 */
package app.secure.store

import app.ble.lock.AuthenticationResultParser
import app.ble.lock.BleCardChannel
import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import u3.DataError
import u3.GeneralError
import logging.Logger2

internal suspend fun BleOperationQueue.verifyChallengeLambda(session: BleCardChannel, payload: ByteArray): Result<Unit> =
    transmit(session.indicationCharacteristic, session.writeCharacteristic, payload, "BleOperation.verifyChallengeAnswer.name")
        .fold(
            onSuccess = {
                if (AuthenticationResultParser.parseAuthenticationResult(it).lockResultCode == 0) {
                    Result.success(Unit)
                } else {
                    // Any nonzero code, such as 1, counts as a rejection: it logs a warning, then
                    // fails with the received reply attached.
                    Logger2.w("verifyChallengeAnswer lock failed")
                    Result.failure(DataError.create("SignatureNotVerified", it))
                }
            },
            onFailure = { Result.failure(it ?: GeneralError.create("No exception found")) },
        )
