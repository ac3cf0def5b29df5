package lock

import app.notification.LockIdentity
import devicecert.DeviceCertificate

/** A lock whose certificate the cloud checks (the Halo and Aura locks, `app.device.LockDevice`). */
interface LockClient : LockIdentity {
    suspend fun lookupCert(): Result<DeviceCertificate>
}
