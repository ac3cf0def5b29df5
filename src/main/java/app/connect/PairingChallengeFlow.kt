/*
 * Runs a three-step pairing challenge as a chain. Each step starts a flow from the access-code
 * synchronizer, collects it in the caller's scope, and suspends until the per-item handler resumes
 * the continuation it was given. The device challenge runs first, then the certificate
 * verification, then the pairing challenge. A step runs only when the previous one succeeded;
 * otherwise the earlier failure is passed on unchanged. Every handler also receives the
 * handshake-state channel.
 */
package app.connect

import app.accesscode.AccessCodeSynchronizer
import app.handshake.HandshakeState
import app.jalnoto.UniteDevice
import u3.GeneralError
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.Logger2

/**
 * Pairing flow against the challenge-handler path. Asks the device to perform its challenge,
 * runs the certificate verification, then performs the final pairing challenge.
 */
internal class PairingChallengeFlow(
    private val accessCodeSynchronizer: AccessCodeSynchronizer,
    private val device: UniteDevice,
    private val channel: SendChannel<Result<HandshakeState>>,
) {
    suspend operator fun CoroutineScope.invoke(): Result<Unit> {
        val scope = this
        // suspendCoroutine keeps this call suspended until delayedStepSend resumes the
        // continuation; if no emitted item ever resumes it, invoke never returns.
        val challengeResult = suspendCoroutine<Result<Unit>> { continuation ->
            accessCodeSynchronizer.getChallengeHandler().requestDeviceChallenge(device.id, device)
                .onEach { delayedStepSend(it, continuation, channel) }
                .launchIn(scope)
        }
        challengeResult.exceptionOrNull()?.let {
            Logger2.e("requestChallengerToPerformDeviceChallenge failed: $it")
        }

        val verifyResult = if (challengeResult.isSuccess) {
            suspendCoroutine<Result<Unit>> { continuation ->
                accessCodeSynchronizer.getCertVerificator().verify(device)
                    .onEach { verifyDeviceCert(it, continuation, channel) }
                    .launchIn(scope)
            }
        } else {
            // Skipping verification keeps the challenge error as the result, so the final return
            // reports the first step that failed.
            Result.failure(
                challengeResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        val pairingResult = if (verifyResult.isSuccess) {
            suspendCoroutine<Result<Unit>> { continuation ->
                accessCodeSynchronizer.getChallengeHandler().pairingChallenge(device.id, device)
                    .onEach { deviceChallenge(it, continuation, channel) }
                    .launchIn(scope)
            }
        } else {
            Result.failure(
                verifyResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }

        return pairingResult
    }
}
