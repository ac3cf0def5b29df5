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
	scope: ProducerScope<Any?>,
	source: LockCommandFlowSource,
	userId: String,
	emergencyKey: ByteArray,
	password: String?,
	validFrom: Int,
) {
	// Each decoded answer of the lock goes to scope as it comes (readCollectLambda's collector).
	val result = source.blePeripheral.runOperation {
		readAwaitLambda(this, scope, source, userId, emergencyKey, password, validFrom)
	}.mapCatching { (it as Result<*>).getOrThrow() }.mapResultToDKError() // the collector resumes with the encoding's own Result
	// The failure is sent before both closes, so a collector gets it as the last element; a
	// success adds nothing after the statuses.
	result.onFailure { error ->
		DKLogger.e("encodeRFID, failed: $error")
		scope.channel.send(Result.failure<Any?>(error))
	}
	scope.channel.close()
	scope.close()
}
