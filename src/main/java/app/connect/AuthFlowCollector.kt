/*
 * Runs a device handshake in three ordered stages, pairing, challenge and verify, turning each
 * step flow into one suspended result. Each stage launches its flow in the caller's scope and
 * waits for its forwarder to resume it, while in-between states go out on the shared channel.
 */
package app.connect

import app.handshake.HandshakeState
import app.device.LockDevice
import auth.AuthSteps
import u3.GeneralError
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal suspend fun CoroutineScope.authFlow(
    steps: AuthSteps,
    device: LockDevice,
    channel: SendChannel<Result<HandshakeState>>,
): Result<Unit> {
    // Each step flow is collected in this scope until a forwarder resumes the continuation
    val paired = suspendCoroutine<Result<Unit>> { continuation ->
        steps.pairing.pair(device)
            .onEach { StepResultForwarder(it, continuation, channel) }
            .launchIn(this)
    }
    // Challenge runs only after pairing succeeded; a failed pairing skips both later stages and
    // its error becomes the result.
    val challenged = if (paired.isSuccess) {
        suspendCoroutine<Result<Unit>> { continuation ->
            steps.authenticator.challenge(device.id, device)
                .onEach { DelayedStepForwarder(it, continuation, channel) }
                .launchIn(this)
        }
    } else {
        // A failure without a throwable is replaced by a generic error, so the result stays a
        // failure.
        Result.failure(paired.exceptionOrNull() ?: GeneralError.create("No exception found"))
    }
    return if (challenged.isSuccess) {
        suspendCoroutine<Result<Unit>> { continuation ->
            steps.authenticator.verify(device.id, device)
                .onEach { StepCompletionForwarder(it, continuation, channel) }
                .launchIn(this)
        }
    } else {
        Result.failure(challenged.exceptionOrNull() ?: GeneralError.create("No exception found"))
    }
}
