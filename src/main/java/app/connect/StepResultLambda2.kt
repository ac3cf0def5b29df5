/*
 * Turns one handshake step into progress for the caller. MutualAuthStep ends the wait with
 * success, and each of the five key steps maps to a HandshakeState that is sent on the channel.
 * Any other step, or a failed result, resumes the continuation with a failure.
 */
package app.connect

import app.handshake.HandshakeState
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import steps.ExchangeStep
import steps.HandshakeStep
import steps.MutualAuthStep
import steps.SigningKeyStep
import steps.SyncStep
import steps.SyncedStep
import steps.VerifyStep

suspend fun stepResultLambda2(
value: Result<HandshakeStep>,
continuation: Continuation<Result<Unit>>,
channel: SendChannel<Result<HandshakeState>>
) {
value.onSuccess { step ->
    if (step is MutualAuthStep) {
        continuation.resume(Result.success(Unit))
    } else {
        // Status der Handshake
        val nextState = when (step) {
           // Each branch compares the step by equality. For example, ExchangeStep sends
           // ExchangingKeyAndSaltState and leaves the continuation waiting for a later step.
           SigningKeyStep -> HandshakeState.SigningKeyAndSaltState
           ExchangeStep -> HandshakeState.ExchangingKeyAndSaltState
           VerifyStep -> HandshakeState.VerifyingKeyAndSaltState
           SyncStep -> HandshakeState.SynchronizingKeyState
           SyncedStep -> HandshakeState.SynchronizedKeyState
           else -> null
        }

        if (nextState != null) {
            channel.send(Result.success(nextState))
        } else {
            continuation.resume(Result.failure(Exception("Invalid step")))
        }
    }
}
value.exceptionOrNull()?.let {
    continuation.resume(Result.failure(it))
}
}
