/*
 * Private helper, visible only in this file, passing 0 and null; returns Unit.
 */
package app.ble.encode

import app.ble.GattOperation

/**
 * Suspends on [GattOperation.retryWithDelay].
 */
private suspend fun RetryContinuation(connection: GattOperation) {
	connection.retryWithDelay(0, null)
}
