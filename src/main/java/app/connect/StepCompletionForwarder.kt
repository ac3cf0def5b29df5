/*
 * Forwards one verify step result: a done status resumes the waiting stage with success at once,
 * other statuses publish their next handshake state, and failures left by passThrough resume the
 * stage with their throwable.
 */
package app.connect

import app.handshake.HandshakeState
import u3.GeneralError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.SendChannel
import results.passThrough
import steps.StepStatus

internal suspend fun StepCompletionForwarder(
    result: Result<StepStatus>,
    continuation: Continuation<Result<Unit>>,
    channel: SendChannel<Result<HandshakeState>>,
) {
    result.onSuccess { status ->
        if (status.isDone()) {
            continuation.resume(Result.success(Unit))
        } else {
            // Uses the next state rather than the current one; without it the stage fails as an
            // invalid step.
            val state = status.nextState()
            if (state != null) {
                channel.send(Result.success(state))
            } else {
                continuation.resume(Result.failure(GeneralError.create("Invalid step")))
            }
        }
    }
    passThrough(result).onFailure { t ->
        continuation.resume(Result.failure(t))
    }
}
