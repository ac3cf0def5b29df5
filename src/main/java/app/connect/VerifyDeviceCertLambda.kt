/*
 * Routes one certificate verification step result: a finished step resumes the continuation with
 * success, and an unfinished one sends its nextState on the channel. A failed result is logged and
 * resumes the continuation with its exception.
 */
package app.connect

import app.handshake.HandshakeState
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import logging.Logger2
import verification.StepResult

/**
 * Verify des Device-Certificates
 */
suspend fun verifyDeviceCert(
value: Result<StepResult>,
continuation: Continuation<Result<Unit>>,
channel: SendChannel<Result<HandshakeState>>
) {
    value.onSuccess { result ->
        if (result.isDone()) {
            continuation.resume(Result.success(Unit))
        } else {
            val nextState = result.nextState()
            // An unfinished step without a next state is treated as invalid and ends the wait with
            // a failure.
            if (nextState != null) {
                channel.send(Result.success(nextState))
            } else {
                continuation.resume(Result.failure(Exception("Invalid step")))
            }
        }
    }
    value.exceptionOrNull()?.let {
        Logger2.forest.error("requestToVerifyDeviceCert, failed: $it")
        continuation.resume(Result.failure(it))
    }
}
