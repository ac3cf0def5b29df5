/*
 * Private helper, visible only in this file, passing null and returning Unit.
 */
package app.ble.encode

import app.ble.GattOperation

/**
 * Suspends on [GattOperation.readValue].
 */
private suspend fun ReadValueContinuation(connection: GattOperation) {
	connection.readValue(null)
}
