/*
 * Ties an item and a lock id to a BLE connection and its mutable connected flag.
 */
package yale.ble

import com.tallevo.ble.connection.Connection

data class YaleLockBleStatus(
    val itemId: Int,
    val lockId: String,
    val connection: Connection,
    var isBleConnected: Boolean = false
)
