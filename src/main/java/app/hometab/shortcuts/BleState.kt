package app.hometab.shortcuts

/**
 * Whether Bluetooth is switched on (isEnabled) and whether the app may use it (isBluetoothOn).
 * Tap-to-unlock is ready only when both hold.
 */
data class BleState(private val isEnabled: Boolean, private val isBluetoothOn: Boolean) {
    fun isEnabled(): Boolean = isEnabled

    fun isBluetoothOn(): Boolean = isBluetoothOn

    fun isReady(): Boolean = isEnabled && isBluetoothOn

    @get:JvmName("ready")
    val isReady: Boolean get() = isReady()
}
