package app.device

import app.ble.lock.LockSession
import app.holder.noChannel
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * The RFID card writes of the Unite lock's sessions, through the lock's channel; each answer's
 * failure is mapped to the kit's error on its way out.
 */
internal object WsKeyExchangeOrchestratorSession {
    fun sendCommand(session: BleDeviceAccessSession, path: String?, payload: ByteArray?, scheme: Int, contentType: String?) =
        mapped({ ResultMappingCollector(it) }, "sendCommand") {
            (session.getBleChannel() as? LockSession)?.uploadRfidCard(path.orEmpty(), payload ?: ByteArray(0), scheme, contentType.orEmpty())
        }

    fun sendRequest(session: BleDeviceStateSession, path: String?, payload: ByteArray?, scheme: Int, contentType: String?) =
        mapped({ ResponseFlow(it) }, "sendRequest") {
            (session.getBleChannel() as? LockSession)?.uploadRfidBlock(path.orEmpty(), payload ?: ByteArray(0), scheme, contentType.orEmpty())
        }

    /** Without the lock's channel the flow answers once, with the failure. */
    @Suppress("UNCHECKED_CAST")
    private fun mapped(
        collector: (FlowCollector<Any?>) -> FlowCollector<Any?>,
        operation: String,
        answers: suspend () -> Flow<Result<EncodeResult>>?,
    ): Flow<Result<EncodeResult>> = flow<Any?> {
        val mapping = collector(this)
        answers()?.collect(mapping) ?: mapping.emit(noChannel<Unit>(operation))
    } as Flow<Result<EncodeResult>>
}
