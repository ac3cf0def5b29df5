/*
 * Adapts ConnectivityHandler to ScannerConnectivity: hasBleScanner starts a BLE scan and
 * clearBleScanner stops one, and each returns whatever the handler returns.
 */
package scanner

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import connection.ConnectivityHandler

internal class BleScannerConnectivity(
    private val scannerInstanceManager: ConnectivityHandler
) : ScannerConnectivity {

    override fun hasBleScanner() = scannerInstanceManager.startScanning(DeviceConnectivity.BLE)

    override fun clearBleScanner() = scannerInstanceManager.stopScanning(DeviceConnectivity.BLE)
}
