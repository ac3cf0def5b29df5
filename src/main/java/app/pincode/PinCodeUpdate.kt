package app.pincode

import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import security.SecurityStore
import transfer.Requester

/** Writes an RFID access card through the Unite lock's channel: its data, then the signature. */
class PinCodeUpdate(
    private val securityStore: SecurityStore,
    private val verifier: AccessVerifier,
    private val repository: AccessCodeRepository,
    private val deviceId: String,
    private val channel: () -> BleChannel?,
    private val session: () -> BleChannel?,
) : Requester {
    /** Without the lock's channel the flow answers once, with the failure. */
    override suspend fun encodeAccessCard(cardId: String, data: ByteArray, blockCount: Int, digitalSignature: String): Flow<Result<EncodeResult>> =
        (channel() as? LockSession)?.uploadRfidCard(cardId, data, blockCount, digitalSignature)
            ?: flowOf(noChannel("encodeAccessCard"))
}
