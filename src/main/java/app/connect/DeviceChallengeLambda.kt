/*
 * Routes one device-challenge step result: a finished step resumes the continuation with success
 * at once, and an unfinished one sends its nextState on the channel. A failed result is logged and
 * resumes the continuation with its exception.
 */
package app.connect

import app.handshake.HandshakeState
import challenge.ChallengeStepResult
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import logging.Logger2

/**
 * Methode zum versenden des Device-Challenge
 */
suspend fun deviceChallenge(
value: Result<ChallengeStepResult>,
continuation: Continuation<Result<Unit>>,
channel: SendChannel<Result<HandshakeState>>
) {
    value.onSuccess { result ->
        if (result.isDone()) {
            continuation.resume(Result.success(Unit))
        } else {
            val nextState = result.nextState()
            // If an unfinished step has no next state, it is reported as an "Invalid step" failure
            // instead of being sent.
            if (nextState != null) {
                channel.send(Result.success(nextState))
            } else {
                continuation.resume(Result.failure(Exception("Invalid step")))
            }
        }
    }
    value.exceptionOrNull()?.let {
        Logger2.forest.error("requestDeviceToPerformChallengerChallenge, failed: $it")
        continuation.resume(Result.failure(it))
    }
}
