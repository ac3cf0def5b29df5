package devicesession

import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/** Writes an RFID access card through a Unite lock (the lock's ledger controller): the lock's answers, or the failure before the write. */
interface DeviceAccessSession {
    suspend fun sendCommand(path: String?, payload: ByteArray?, scheme: Int, contentType: String?): Result<Flow<Result<EncodeResult>>>
}
