package bluetooth

/**
 * The Bluetooth disclaimer shows a Bluetooth state of the lock layer.
 */
typealias Channel = yale.ble.BluetoothState
