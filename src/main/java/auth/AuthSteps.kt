package auth

import app.device.LockDevice
import app.handshake.HandshakeState
import app.renlerex.DeviceCertSync
import challenge.ChallengeStepResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import pairing.PairingStep
import security.BleLockCertVerificator
import security.Challenger
import steps.StepStatus

/** The Halo and Aura locks' mutual authentication: [pairing] checks the lock's certificate, [authenticator] runs the two challenges. */
class AuthSteps(val pairing: LockCertPairing, val authenticator: LockChallenges)

/** The lock's certificate, read and verified by the cloud. */
class LockCertPairing(private val verificator: BleLockCertVerificator) {
    fun pair(device: LockDevice): Flow<Result<PairingStep>> = channelFlow { DeviceCertSync(device, verificator).run(this) }
}

/** The challenges of the mutual authentication, between the cloud and a Halo or Aura lock. */
class LockChallenges(private val challenger: Challenger) {
    /** The lock's random challenge, answered by the cloud; the lock checks the answer. */
    fun challenge(deviceId: String, device: LockDevice): Flow<Result<StepStatus>> = flow {
        emit(Result.success(ChallengeStepResult.running(HandshakeState.GettingDeviceChallenge)))
        val challenge = device.getRandomChallenge().getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.SolvingDeviceChallenge)))
        val answer = challenger.performDeviceChallenge(deviceId, challenge).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.ValidatingDeviceChallengeAnswer)))
        device.verifyChallengeAnswer(answer).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.DONE))
    }

    /**
     * The cloud's random challenge, solved by the lock (the lock's answer stays on its channel),
     * then the lock sets the app as authenticated.
     */
    fun verify(deviceId: String, device: LockDevice): Flow<Result<StepStatus>> = flow {
        emit(Result.success(ChallengeStepResult.running(HandshakeState.GettingChallengerChallenge)))
        val challenge = challenger.getRandomChallenge(deviceId).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.SolvingChallengerChallenge)))
        device.solveChallenge(challenge).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.running(HandshakeState.SettingAsAuthenticated)))
        device.setAsAuthenticated().getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(ChallengeStepResult.DONE))
    }
}
