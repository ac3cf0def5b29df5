/*
 * Verifies lock certificates and fetches partner certificates through the add-lock cloud module,
 * returning each outcome as a Kotlin Result. Both methods run their REST call inside
 * wrappedRestResponse, fold its outcome, and pass any failure on unchanged.
 */
package restful.services.mutualauthentication

import devicecert.DeviceCertificate
import mutualauth.DeviceCertVerificator
import crypto.keys.WelviRenSource
import restful.common.CloudModule
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.modules.addlock.request.VerifyLockCertificateRequest
import java.util.Locale

class MFDevicePartnerCertificator(
    private val addLockCloudModule: RestfulAddLockCloudModule
) : DeviceCertVerificator, WelviRenSource, CloudModule {
    /**
     * The device id is lowercased with the default locale before the call, so "AB12" is sent as
     * "ab12".
     */
    override suspend fun verifyDeviceCert(cert: DeviceCertificate, deviceId: String): Result<Unit> {
        return wrappedRestResponse {
            addLockCloudModule.verifyLockCertificate(
                deviceId.lowercase(Locale.getDefault()),
                VerifyLockCertificateRequest(cert.payload())
            )
        }.fold(
            onSuccess = {
                // The result follows the verified flag returned by the cloud.
                if (it.verified == true) {
                    Result.success(Unit)
                } else {
                    // A null flag lands here as well, so only an explicit true counts as verified.
                    Result.failure(SecurityException("Device certificate was not verified"))
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun getWelviRenForDevice(id: String): Result<String> {
        return wrappedRestResponse {
            // Unlike verifyDeviceCert, the id is sent exactly as given, with no lowercasing.
            addLockCloudModule.getPartnerCertificate(id)
        }.fold(
            onSuccess = { Result.success(it.certificate) },
            onFailure = { Result.failure(it) }
        )
    }
}
