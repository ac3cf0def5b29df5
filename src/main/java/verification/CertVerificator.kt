package verification

import app.handshake.HandshakeState
import app.jalnoto.Lock2
import devicecert.DeviceCertificate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import provider.CertificateProvider
import security.BleLockCertVerificator

/** The lock certificate check of the mutual authentication, as the access code synchronizer hands it out. */
class CertVerificator(val verificator: BleLockCertVerificator) {
    /** Reads the lock's certificate and has the cloud verify it. */
    fun verify(device: Lock2): Flow<Result<StepResult>> = flow {
        emit(Result.success(StepResult.running(HandshakeState.GettingDeviceCert)))
        val cert = device.getCertificate().getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(StepResult.running(HandshakeState.VerifyingDeviceCert)))
        val payload = (cert as? CertificateProvider)?.getCertificate() ?: cert.toString()
        verificator.verifyDeviceCert(DeviceCertificate { payload }, device.id).getOrElse { return@flow emit(Result.failure(it)) }
        emit(Result.success(StepResult.DONE))
    }
}
