package app.welviren

import crypto.keys.KeyWelviRenSource
import crypto.keys.SessionVerifierSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class WelviRenSource(
    private val welviRenGetter: KeyWelviRenSource
): DeviceCertSource {
    override fun fetchCert(
        deviceId: String,
        welviRenVerifiable: SessionVerifierSource
    ): Flow<DeviceCert> {
        // The flow is cold, so getWelviRen runs again on every collection and emits exactly one
        // cert.
        return flow {
            emit(
                welviRenGetter.getWelviRen(deviceId, welviRenVerifiable)
            )
        }
    }
}
