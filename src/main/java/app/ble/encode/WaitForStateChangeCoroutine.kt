/*
 * Polls the connection state every 100 ms until it is neither CONNECTING nor DISCONNECTING,
 * logging the state before and after.
 */
package app.ble.encode

import app.ble.GattOperation
import state.ConnectionStatus
import kotlinx.coroutines.delay
import logging.DKLogger

internal suspend fun WaitForStateChangeCoroutine(connection: GattOperation) {
	DKLogger.d("Current state: ${connection.connectionState}")
	while (true) {
		// There is no timeout here; only cancelling the coroutine, through delay, ends a wait that
		// never settles.
		if (connection.connectionState == ConnectionStatus.DISCONNECTING || connection.connectionState == ConnectionStatus.CONNECTING) {
			DKLogger.v("${connection.connectionState}..")
			delay(100)
			continue
		}
		break
	}
	DKLogger.d("State changed, state: ${connection.connectionState}")
}
