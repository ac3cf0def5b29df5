package device

/** Scans for devices of one connectivity (the BLE scanner): start reports whether scanning runs. */
interface DeviceScanner {
    fun start(): Boolean

    fun stop()
}
