/*
 * Routes scan start and stop requests to the scanner mapped to each connectivity type.
 */
package app.devices.connectivity

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity

import device.DeviceScanner
import connection.ConnectivityHandler

class ConnectivityDispatcher(
    private val scanners: Map<DeviceConnectivity, DeviceScanner>
) : ConnectivityHandler {

    override fun startScanning(connectivity: DeviceConnectivity): Boolean {
        // An unmapped connectivity yields false; otherwise the scanner's own start result is
        // returned.
        return scanners[connectivity]?.start() ?: false
    }

    override fun stopScanning(connectivity: DeviceConnectivity) {
        // Stopping an unmapped connectivity does nothing.
        scanners[connectivity]?.stop()
    }
}
