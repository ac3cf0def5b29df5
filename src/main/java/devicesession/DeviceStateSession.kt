package devicesession

import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/** Writes any other RFID card (block list and the like) through a Unite lock (its peripheral controller), as [DeviceAccessSession]. */
interface DeviceStateSession {
    suspend fun sendRequest(path: String?, payload: ByteArray?, scheme: Int, contentType: String?): Result<Flow<Result<EncodeResult>>>
}
