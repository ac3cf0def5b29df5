package app.jalnoto

import app.device.session.ChannelStatus2
import app.notification.AdvertisingData
import crypto.keys.KeyMaterial
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/**
 * A Unite lock as the kit drives it (`app.device.session.DeviceSession` is the lock): connection,
 * authentication, secure channel, access codes, latch, event log, system state and RFID cards.
 */
interface Lock2 : app.lock.device.LockSession {
    suspend fun connect(): Result<Any>

    suspend fun disconnect(): Result<Any>

    suspend fun observeConnection(callback: (ChannelStatus2) -> Unit): Result<Any>

    suspend fun initializeChannel(): Result<Any>

    suspend fun startInitialization(): Result<Any>

    suspend fun getCertificate(): Result<Any>

    suspend fun verifyPartnerCertificate(certificate: String): Result<Any>

    suspend fun authenticate(): Result<Any>

    suspend fun initDataSymmetricKey(deviceId: String): Result<Any>

    suspend fun deriveKeyFromString(deviceId: String): Result<Any>

    suspend fun getDataSymmetricState(): Result<Any>

    suspend fun sendSecureChannelRequest(keyMaterial: KeyMaterial): Result<Any>

    suspend fun requestAccessCode(forceRefresh: Boolean): Result<Any>

    suspend fun syncAccessCode(sync: Boolean = true): Result<Any>

    suspend fun getLatchState(): Result<Any>

    /** Enables the latch: the latch command that [getLatchState] sends. */
    suspend fun enableLatch(): Result<Any> = getLatchState()

    suspend fun readSystemState(): Result<Any>

    suspend fun readEventLog(from: Int, to: Int): Result<Any>

    /** The lock's system info (a `UniteInfo`), which the Unite synchronizer reads with its state. */
    suspend fun readSystemInfo(): Result<Any>

    /** The lock's system setting (a `UniteSetting`), read with its state and info. */
    suspend fun readSystemSetting(): Result<Any>

    /** Writes an access card: its data in [blockCount] chunks, then the cloud's signature. */
    suspend fun encodeAccessCard(
        cardId: String,
        data: ByteArray,
        blockCount: Int,
        digitalSignature: String,
    ): Flow<Result<EncodeResult>>

    /** Writes any other RFID card (block list and the like), as [encodeAccessCard]. */
    suspend fun encodeOtherCard(
        cardId: String,
        data: ByteArray,
        blockCount: Int,
        digitalSignature: String,
    ): Flow<Result<EncodeResult>>

    fun getChannelFlow(): Flow<AdvertisingData?>

    fun getCurrentState(): AdvertisingData?

    /** Whether the lock can be paired now. */
    fun isReady(): Boolean

    /** The lock session's connection and storage: what the lock advertises. */
    override fun getConnection(): Flow<*> = getChannelFlow()

    override fun getStorage(): AdvertisingData? = getCurrentState()
}
