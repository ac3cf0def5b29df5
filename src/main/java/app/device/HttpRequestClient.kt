package app.device

import kotlinx.coroutines.flow.Flow

/**
 * A lock session that encodes an RFID card for a user and streams the steps of the encoding.
 */
interface HttpRequestClient {
    suspend fun encodeCardFlow(userId: String, emergencyKey: ByteArray, validFrom: Int, pass: String?): Flow<Any?>
}
