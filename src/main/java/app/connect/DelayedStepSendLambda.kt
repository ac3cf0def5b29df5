/*
 * Handles one challenge step result: a finished step resumes the waiting continuation with success
 * after a pause, and an unfinished one sends its pending state on the channel. A failed result
 * resumes the continuation with its exception.
 */
package app.connect

import app.handshake.HandshakeState
import challenge.ChallengeStepResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Methode zum versenden des naechsten Steps; ist der Step fertig, wird nach kurzer Wartezeit abgeschlossen
 */
suspend fun delayedStepSend(
value: Result<ChallengeStepResult>,
continuation: Continuation<Result<Unit>>,
channel: SendChannel<Result<HandshakeState>>
) {
    value.onSuccess { result ->
        if (result.isDone()) {
            // Waits 1000 ms before resuming, so the caller only continues after this pause.
            delay(1000)
            continuation.resume(Result.success(Unit))
        } else {
            val nextState = result.pendingState()
            // A step that is neither done nor has a pending state counts as invalid and ends the
            // wait with a failure.
            if (nextState == null) {
                continuation.resume(Result.failure(Exception("Invalid step")))
            } else {
                channel.send(Result.success(nextState))
            }
        }
    }
    value.exceptionOrNull()?.let {
        continuation.resume(Result.failure(it))
    }
}
