package scanner

/** The device kit's BLE scan: starting it (whether it runs) and stopping it. */
interface ScannerConnectivity {
    fun hasBleScanner(): Boolean

    fun clearBleScanner()
}
