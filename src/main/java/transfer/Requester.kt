package transfer

import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/** Writes an RFID access card through a Unite lock: its data in chunks, then the signature. */
interface Requester {
    suspend fun encodeAccessCard(cardId: String, data: ByteArray, blockCount: Int, digitalSignature: String): Flow<Result<EncodeResult>>
}
