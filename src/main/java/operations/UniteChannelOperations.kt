package operations

import app.notification.AdvertisingData
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

// The Unite lock channel's roles (app.ble.lock.PelvoVioSession), one name each, with the members
// that the channel gives them.

/** The lock's authenticated state. */
interface AuthenticationOperation {
    suspend fun getAuthenState(): Result<Any?>
}

/** The lock's device certificate. */
interface CertificateOperation {
    suspend fun getCertificate(): Result<Any?>
}

/** What the lock is: its model and its advertisement. */
interface LockInfoProvider {
    fun getAdvertisingData(): AdvertisingData

    fun getLockSpec(): LockSpec
}

/** Has the lock check an answer to its challenge. */
interface DeviceNameOperation {
    suspend fun sendDeviceName(deviceName: String): Result<Unit>
}

/** The lock's random challenge, and its signature of a challenge. */
interface SessionOperation {
    suspend fun clear(): Result<String>

    suspend fun sendSecureCommand(command: String): Result<String>
}
