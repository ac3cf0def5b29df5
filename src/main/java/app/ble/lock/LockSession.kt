package app.ble.lock

import app.accesscode2.AccessCodePage
import app.ble.BleChannel
import crypto.keys.KeyMaterial
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/**
 * A Unite lock's channel (`PelvoVioSession`): its advertisements as the scanner sees them, and the
 * operations that the Unite lock's controllers run over it.
 */
interface LockSession : BleChannel, app.channel.BleChannel {
    suspend fun getCertificate(): Result<Any?>

    suspend fun getAuthenState(): Result<Any?>

    suspend fun sendPartnerCertificate(certificate: String): Result<Any?>

    suspend fun getDeviceInfo(): Result<Any?>

    suspend fun getSystemInfo(): Result<Any?>

    suspend fun getSystemState(): Result<Any?>

    suspend fun getLatchState(): Result<Any?>

    suspend fun getEventLogRange(start: Int, end: Int): Result<Any?>

    suspend fun sendKeyAndSalt(keyAndSalt: KeyMaterial): Result<Any?>

    suspend fun setAccessCodePage(page: AccessCodePage): Result<Any?>

    suspend fun getAccessCodePage(pageIndex: Int): Result<Any?>

    /** The card channel's random challenge request, challenge and signature. */
    suspend fun clear(): Any?

    suspend fun sendSecureCommand(command: String): Any?

    suspend fun sendDeviceName(deviceName: String): Any?

    suspend fun uploadRfidCard(accessCodeId: String, pageData: ByteArray, signature: Int, header: String): Flow<Result<EncodeResult>>

    suspend fun uploadRfidBlock(accessCodeId: String, pageData: ByteArray, signature: Int, header: String): Flow<Result<EncodeResult>>
}
