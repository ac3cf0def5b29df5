/*
 * Single-object markers for Bluetooth on or off, permission granted or not, idle, and a lock-door
 * reminder.
 */
package yale.ble

sealed class BluetoothState {
    data object BluetoothEnabled : BluetoothState()
    data object BluetoothDisabled : BluetoothState()
    data object Idle : BluetoothState()
    data object BluetoothPermissionGranted : BluetoothState()
    data object BluetoothPermissionNotGranted : BluetoothState()
    data object LockDoorReminder : BluetoothState()
}
