/*
 * Pairs a device over the access-code path and then switches on its latch, reporting progress on
 * the producer's channel. The steps run in a fixed order: optional partner-cert check, mutual
 * auth, sending the access code, pairing with the access code, and enabling the latch. Each step
 * runs only if the one before it succeeded, so the first failure flows through to the end
 * unchanged. Whatever the outcome, Disconnecting is sent, followed by the error when any step
 * failed.
 */
package app.connect

import app.accesscode.AccessCodeSynchronizer
import app.handshake.HandshakeState
import app.jalnoto.Lock2
import app.jalnoto.UniteDevice
import u3.GeneralError
import logging.Logger2
import kotlinx.coroutines.channels.ProducerScope

/**
 * Pairing flow against the access-code path. Verifies partner cert if needed, runs the mutual
 * auth, opens the secure channel, pairs using the access code, then enables the latch.
 */
internal class PairingLatchFlow(
    private val mutualAuthEnabled: Boolean,
    private val pairingClient: AccessCodeSynchronizer,
    private val device: UniteDevice,
    private val scope: ProducerScope<Result<HandshakeState>>,
) {
    suspend operator fun invoke() {
        // With mutual auth disabled, the partner-cert check is skipped and treated as a success,
        // so mutual auth still runs.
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

        val enableLatchResult = if (establishSecureChannelResult.isSuccess) {
            device.pairUsingAccessCode(mutualAuthEnabled)
        } else {
            Result.failure(
                establishSecureChannelResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        val enableLatchResult2 = if (enableLatchResult.isSuccess) {
            Logger2.d("Start Enable latch")
            // StartEnableLatch is emitted before the cast, so listeners see it even when the
            // device turns out not to be a Lock2 and the step fails.
            scope.channel.send(Result.success(HandshakeState.StartEnableLatch))
            // Only devices implementing Lock2 expose enableLatch; any other UniteDevice makes this
            // step fail with a plain Exception rather than a GeneralError.
            val lock = device as? Lock2
            if (lock != null) {
                lock.enableLatch()
            } else {
                val error = Exception("Device is not a PelvoVio, cannot enable latch")
                Logger2.e("$error")
                Result.failure(error)
            }
        } else {
            Result.failure(
                enableLatchResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        enableLatchResult2.onSuccess {
            Logger2.d("Enable latch success")
            scope.channel.send(Result.success(HandshakeState.Disconnecting))
        }
        enableLatchResult2.exceptionOrNull()?.let {
            Logger2.e("Pairing or enable latch failed, error: $it")
            scope.channel.send(Result.success(HandshakeState.Disconnecting))
        }

        // The failure is sent as a failed Result after Disconnecting, so a collector sees the
        // state change before the error.
        enableLatchResult2.exceptionOrNull()?.also {
            scope.channel.send(Result.failure(it))
        }
    }
}
