/*
 * Asks the connection's BLE manager to disconnect and suspends until that request completes.
 */
package app.ble.encode

import app.ble.GattOperation
import no.nordicsemi.android.ble.ktx.suspend

internal suspend fun DisconnectCoroutine(connection: GattOperation) {
	val disconnectRequest = connection.bleManager.disconnect()
	disconnectRequest.suspend()
}
