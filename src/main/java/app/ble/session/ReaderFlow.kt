package app.ble.session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The replies of a batch sent on a secure session, each decrypted with the session's keys
 * (through [DecryptingCollector]) before it reaches the collector.
 */
class ReaderFlow(
    private val replies: Flow<ByteArray>,
    private val secureChannel: SecureBlePeripheral
) : Flow<Result<ByteArray>> {
    override suspend fun collect(collector: FlowCollector<Result<ByteArray>>) {
        val decrypting = DecryptingCollector(collector, secureChannel)
        replies.collect { decrypting.emit(Result.success(it)) }
    }
}
