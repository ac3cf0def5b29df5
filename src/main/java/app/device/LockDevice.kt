package app.device

import app.notification.AdvertisingData
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import kotlinx.coroutines.flow.Flow

/** A lock as the app keeps it: what it advertises, and the operations that its controllers carry out. */
interface LockDevice {
    val id: String
    val type: DeviceType
    val bleAdvertisedDataFlow: Flow<*>
    val bleAdvertisedData: AdvertisingData?

    suspend fun connect(): Result<Unit>

    suspend fun disconnect(): Result<Unit>

    suspend fun readCert(): Result<String>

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
