/*
 * Releases this lock's Bluetooth connection through the shared manager, then clears the agent.
 */
package com.tallevo.ble.connection

import com.tallevo.August

internal suspend fun LockConnection.closeAndReleaseConnection() {
    August.augustBluetoothManager.releaseConnection(lock.id, callback)
    bleAgent = null
}
