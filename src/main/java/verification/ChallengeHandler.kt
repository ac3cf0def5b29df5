/*
 * Runs the two challenge exchanges of the mutual authentication as cold flows of step results.
 * Each flow emits a running state before each call. On the first failed call it emits that failure
 * and ends, so DONE never follows a failure. requestDeviceChallenge goes from the lock to the
 * challenger and back to the lock. pairingChallenge goes from the challenger to the lock and back
 * to the challenger.
 */
package verification

import app.handshake.HandshakeState
import app.jalnoto.Lock2
import challenge.ChallengeStepResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import security.Challenger

/** The mutual authentication's challenge step, as the access code synchronizer hands it out. */
class ChallengeHandler(val challenger: Challenger) {
    /** The lock's random challenge, answered by the cloud; the lock checks the answer. */
    fun requestDeviceChallenge(deviceId: String, device: Lock2): Flow<Result<ChallengeStepResult>> = flow {
        emit(Result.success(ChallengeStepResult.running(HandshakeState.GettingDeviceChallenge)))
        val challenge = device.getDataSymmetricState().getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.SolvingDeviceChallenge)))
        // The lock's challenge reaches the challenger only as its toString() text.
        val answer = challenger.performDeviceChallenge(deviceId, challenge.toString()).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.ValidatingDeviceChallengeAnswer)))
        // Only the call's success matters; its value is dropped.
        device.deriveKeyFromString(answer).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.DONE))
    }

    /** The cloud's random challenge, signed by the lock; the cloud checks the signature. */
    fun pairingChallenge(deviceId: String, device: Lock2): Flow<Result<ChallengeStepResult>> = flow {
        emit(Result.success(ChallengeStepResult.running(HandshakeState.GettingChallengerChallenge)))
        val challenge = challenger.getRandomChallenge(deviceId).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.SolvingChallengerChallenge)))
        val signature = device.initDataSymmetricKey(challenge).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.ValidatingChallengerChallengeAnswer)))
        // The lock's reply reaches the challenger as its toString() text, with the same deviceId
        // that fetched the challenge.
        challenger.verifyRandomChallengeAnswer(deviceId, signature.toString()).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.DONE))
    }
}
