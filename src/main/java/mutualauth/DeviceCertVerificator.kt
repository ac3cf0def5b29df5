package mutualauth

import devicecert.DeviceCertificate

/**
 * Has the cloud check the certificate that a lock presents.
 */
interface DeviceCertVerificator {
    suspend fun verifyDeviceCert(cert: DeviceCertificate, deviceId: String): Result<Unit>
}
