/*
 * Forwards one pairing step result: a PairingComplete step resumes the waiting stage with success,
 * other steps publish their handshake state on the channel, and failures left by passThrough
 * resume the stage with their throwable.
 */
package app.connect

import app.handshake.HandshakeState
import u3.GeneralError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.SendChannel
import pairing.PairingComplete
import pairing.PairingStep
import results.passThrough

internal suspend fun StepResultForwarder(
    result: Result<PairingStep>,
    continuation: Continuation<Result<Unit>>,
    channel: SendChannel<Result<HandshakeState>>,
) {
    result.onSuccess { step ->
        if (step is PairingComplete) {
            continuation.resume(Result.success(Unit))
        } else {
            val state = step.handshakeState()
            // A step that maps to no handshake state ends pairing as an invalid step.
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
