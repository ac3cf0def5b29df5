/*
 * Private helper, visible only in this file, passing a null argument; returns Unit.
 */
package app.ble.encode

import app.ble.GattOperation

/**
 * Suspends on [GattOperation.readIndicationDescriptors].
 */
private suspend fun ScanLoopContinuation(connection: GattOperation) {
	connection.readIndicationDescriptors(null)
}
