/*
 * Private helper, visible only in this file, passing nulls and 0L; returns Unit.
 */
package app.ble.encode

import app.ble.GattOperation

/**
 * Suspends on [GattOperation.writeCommand].
 */
private suspend fun WriteContinuation(connection: GattOperation) {
	connection.writeCommand(null, null, null, null, 0L, null)
}
