/*
 * Private top-level helper, visible only in this file; it returns Unit.
 */
package app.ble.encode

import app.ble.GattOperation

/**
 * Suspends on [GattOperation.awaitSecureChannel].
 */
private suspend fun SecureChannelContinuation(connection: GattOperation) {
	connection.awaitSecureChannel()
}
