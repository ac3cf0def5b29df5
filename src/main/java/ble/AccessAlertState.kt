package ble

/**
 * The Bluetooth alerts of the access screen are the Bluetooth states of the lock layer.
 */
typealias AccessAlertState = yale.ble.BluetoothState
