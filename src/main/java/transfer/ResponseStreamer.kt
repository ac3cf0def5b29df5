package transfer

import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

/** Writes any other RFID card (block list and the like) through a Unite lock. */
interface ResponseStreamer {
    suspend fun encodeOtherCard(cardId: String, data: ByteArray, blockCount: Int, digitalSignature: String): Flow<Result<EncodeResult>>
}
