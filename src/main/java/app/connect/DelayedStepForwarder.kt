/*
 * Forwards one challenge step result: a done status resumes the waiting stage with success after a
 * one-second pause, other statuses publish their current handshake state, and failures left by
 * passThrough resume the stage with their throwable.
 */
package app.connect

import app.handshake.HandshakeState
import u3.GeneralError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import results.passThrough
import steps.StepStatus

internal suspend fun DelayedStepForwarder(
    result: Result<StepStatus>,
    continuation: Continuation<Result<Unit>>,
    channel: SendChannel<Result<HandshakeState>>,
) {
    result.onSuccess { status ->
        if (status.isDone()) {
            delay(1000L)
            continuation.resume(Result.success(Unit))
        } else {
            val state = status.currentState()
            // A status that is not done but has no current state cannot be shown, so the stage
            // ends as failed.
            if (state == null) {
                continuation.resume(Result.failure(GeneralError.create("Invalid step")))
            } else {
                channel.send(Result.success(state))
            }
        }
    }
    passThrough(result).onFailure { t ->
        continuation.resume(Result.failure(t))
    }
}
