package app.rfid.flow

import app.error2.mapResultToDKError
import app.lock.encode.LockCommandFlowSource
import kotlinx.coroutines.channels.ProducerScope
import logging.DKLogger

/**
 * Runs the RFID encoding on the reader's peripheral. A failure is logged and sent to [scope],
 * which is closed afterwards.
 */
internal suspend fun RfidEncodeJob(
	scope: ProducerScope<Result<TransferStatus>>,
	reader: LockCommandFlowSource,
	payload: String,
	data: ByteArray,
	tag: String,
	timeout: Int,
) {
	val result = reader.blePeripheral.runOperation {
		reader.writeEncodedRfidStream(payload, data, tag, timeout) { status ->
			scope.channel.send(Result.success(status))
		}
	}.mapResultToDKError()
	// The failure is sent before both closes, so a collector gets it as the last element; a
	// success adds nothing after the statuses.
	result.onFailure { error ->
		DKLogger.e("encodeRFID, failed: $error")
		scope.channel.send(Result.failure(error))
	}
	scope.channel.close()
	scope.close()
}
