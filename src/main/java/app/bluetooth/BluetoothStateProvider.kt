package app.bluetooth

/**
 * Tells whether the phone's Bluetooth is on, for the call screen's audio routing.
 */
interface BluetoothStateProvider {
    fun isBluetoothEnabled(): Boolean
}
