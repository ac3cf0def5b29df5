package app.device

import kotlinx.coroutines.flow.Flow

/**
 * A lock session that forwards a request of the cloud (endpoint and payload) through the lock, as
 * an RFID encoding step does, and streams the lock's answers.
 */
interface HttpRequester {
    suspend fun execute(endpoint: String, data: ByteArray, timeout: Int, operation: String): Flow<Result<Any>>
}
