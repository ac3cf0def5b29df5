/*
 * Pairs a device over the access-code path without touching the latch, reporting on the producer's
 * channel. The partner-cert check (only with mutual auth), mutual auth, sending the access code
 * and pairing with the access code run in order. Each step runs only after the previous one
 * succeeded, so the first failure is carried to the end. Disconnecting is sent in every case, and
 * on failure the error is sent after it.
 */
package app.connect

import app.accesscode.AccessCodeSynchronizer
import app.handshake.HandshakeState
import app.jalnoto.UniteDevice
import u3.GeneralError
import logging.Logger2
import kotlinx.coroutines.channels.ProducerScope

/**
 * Pairing flow for the access-code path: optionally verifies the partner cert, runs the
 * mutual auth, opens the secure channel, and finally calls
 * [UniteDevice.pairUsingAccessCode]. Emits a disconnecting state once pairing finishes, and
 * the error as well if pairing failed.
 */
internal class PairingSecureChannelFlow(
    private val mutualAuthEnabled: Boolean,
    private val pairingClient: AccessCodeSynchronizer,
    private val device: UniteDevice,
    private val scope: ProducerScope<Result<HandshakeState>>,
) {
    suspend operator fun invoke() {
        val verifyPartnerResult = if (mutualAuthEnabled) {
            pairingClient.verifyWelviRen(device, scope.channel)
                .onSuccess { Logger2.d("Verifying partner cert success") }
                .onFailure { Logger2.e("Verifying partner cert failed: $it") }
        } else {
            Result.success(Unit)
        }

        val verifyResult = if (verifyPartnerResult.isSuccess) {
            Logger2.d("Start mutual auth")
            pairingClient.runVerification(device, scope.channel)
                .onFailure { Logger2.e("Mutual auth failed, error: $it") }
        } else {
            Result.failure(
                verifyPartnerResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        val establishSecureChannelResult = if (verifyResult.isSuccess) {
            pairingClient.sendAccessCode(device, scope.channel)
                .onFailure { Logger2.e("Establish secure channel failed, error: $it") }
        } else {
            Result.failure(
                verifyResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        // Despite its name, this holds the access-code pairing result; no latch step follows in
        // this flow.
        val enableLatchResult = if (establishSecureChannelResult.isSuccess) {
            device.pairUsingAccessCode(mutualAuthEnabled)
        } else {
            Result.failure(
                establishSecureChannelResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        enableLatchResult.onSuccess {
            scope.channel.send(Result.success(HandshakeState.Disconnecting))
        }
        // A failure also ends with Disconnecting, sent before the error itself so collectors see
        // the state change first.
        enableLatchResult.exceptionOrNull()?.let {
            scope.channel.send(Result.success(HandshakeState.Disconnecting))
        }

        // Runs only when a step failed; the error is logged here and forwarded as a failed Result
        // to the caller's collector.
        enableLatchResult.exceptionOrNull()?.let { error ->
            Logger2.e("Pairing to device failed, error: $error")
            scope.channel.send(Result.failure(error))
        }
    }
}
