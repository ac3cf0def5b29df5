package scanner

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import devicescan.ConnectivityHandler

internal class BleScannerConnectivity(
    private val scannerInstanceManager: ConnectivityHandler
) : ScannerConnectivity {

    override fun hasBleScanner() = scannerInstanceManager.hasInstance(DeviceConnectivity.BLE)

    override fun clearBleScanner() = scannerInstanceManager.clearInstance(DeviceConnectivity.BLE)
}
