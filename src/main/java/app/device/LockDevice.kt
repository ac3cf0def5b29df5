package app.device

import app.notification.AdvertisingData
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import kotlinx.coroutines.flow.Flow
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import device.LockShareAdvertisement
import devicecert.DeviceCertificate
import lock.LockClient

/** A lock as the app keeps it: what it advertises, and the operations that its controllers carry out. */
interface LockDevice : app.lock.device.LockSession, LockClient {
    override val id: String
    override val type: DeviceType
    val bleAdvertisedDataFlow: Flow<*>
    val bleAdvertisedData: AdvertisingData?

    /** The lock session's connection and storage: what the lock advertises. */
    override fun getConnection(): Flow<*> = bleAdvertisedDataFlow

    override fun getStorage(): AdvertisingData? = bleAdvertisedData

    /** The model that the lock advertises (each persisted lock class gives its own model). */
    override fun getShare(): LockSpec =
        (bleAdvertisedData as? LockShareAdvertisement)?.lockSpec() ?: LockModels.UNSUPPORTED

    suspend fun connect(): Result<Unit>

    suspend fun disconnect(): Result<Unit>

    suspend fun readCert(): Result<String>

    /** The certificate that [readCert] gives, for the cloud to verify. */
    override suspend fun lookupCert(): Result<DeviceCertificate> = readCert().map { cert -> DeviceCertificate { cert } }

    suspend fun getRandomChallenge(): Result<String>

    suspend fun verifyChallengeAnswer(answer: String?): Result<Unit>

    suspend fun solveChallenge(challenge: String?): Result<Unit>

    suspend fun setAsAuthenticated(): Result<Unit>

    suspend fun readSystemInfo(): Result<Any?>

    suspend fun readSystemSetting(): Result<Any?>

    suspend fun readSystemState(): Result<Any?>

    /** Whether the lock can be paired now. */
    fun isReady(): Boolean
}
