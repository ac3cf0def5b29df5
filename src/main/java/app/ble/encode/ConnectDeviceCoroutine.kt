/*
 * Connects to the device on the connection's dispatcher, once it is ready, and turns the request's
 * fail and done callbacks into a Result.
 */
package app.ble.encode

import app.ble.GattOperation
import kotlinx.coroutines.withContext
import errors.mapError
import logging.DKLogger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun ConnectDeviceCoroutine(connection: GattOperation): Result<Unit> {
	connection.waitForDeviceReady()
	return withContext(connection.dispatcher) {
		// A second resume of this continuation would throw, so only one of the fail and done
		// callbacks may fire.
		suspendCoroutine<Result<Unit>> { continuation ->
			connection.bleManager.connect(connection.device)
				.timeout(connection.timeout ?: 10_000L)
				.useAutoConnect(false)
				.retry(connection.retryCount, connection.retryDelayMs.toInt())
				.fail { device, status ->
					DKLogger.e("connect failed: $device, $status")
					val error = status.mapError()
					continuation.resume(Result.failure(error))
				}.done {
					continuation.resume(Result.success(Unit))
				}.enqueue()
		}
	}
}
