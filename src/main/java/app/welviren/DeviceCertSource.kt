package app.welviren

import app.handshake.HandshakeState
import app.jalnoto.Lock2
import crypto.keys.SessionVerifierSource
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import partnercertstep.WelviRenReceived
import partnercertstep.WelviRenStarted

/** One step of a lock's partner certificate check (a `partnercertstep` step), or its failure. */
typealias DeviceCert = Result<Any>

/** Hands a lock the partner certificate that the cloud holds for it and reports each step. */
interface DeviceCertSource {
    fun fetchCert(deviceId: String, welviRenVerifiable: SessionVerifierSource): Flow<DeviceCert>

    /**
     * The check for a Unite lock during its handshake (AccessCodeSynchronizer): the lock verifies
     * the certificate, the steps go to [channel] as handshake states, and the first failure is the
     * result.
     */
    suspend fun verify(lock: Lock2, channel: SendChannel<Result<HandshakeState>>): Result<Unit> {
        val verifier = object : SessionVerifierSource {
            override suspend fun verify(value: String) = lock.verifyPartnerCertificate(value)
        }
        var outcome = Result.success(Unit)
        fetchCert(lock.id, verifier).collect { step ->
            step.onSuccess {
                when (it) {
                    WelviRenStarted -> channel.send(Result.success(HandshakeState.GettingWelviRen))
                    WelviRenReceived -> channel.send(Result.success(HandshakeState.VerifyingWelviRen))
                }
            }.onFailure { outcome = Result.failure(it) }
        }
        return outcome
    }
}
