package app.welviren

import app.renlerex.WelviRenVerifier
import crypto.keys.WelviRenSource as KeyWelviRenSource
import crypto.keys.SessionVerifierSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class WelviRenSource(
    internal val welviRenGetter: KeyWelviRenSource
): DeviceCertSource {
    override fun fetchCert(
        deviceId: String,
        welviRenVerifiable: SessionVerifierSource
    ): Flow<DeviceCert> {
        // The flow is cold, so the check runs again on every collection; each step is emitted.
        return channelFlow {
            with(WelviRenVerifier(this@WelviRenSource, deviceId, welviRenVerifiable)) { verifyWelviRen() }
        }
    }
}
