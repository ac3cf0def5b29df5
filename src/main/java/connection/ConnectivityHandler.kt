package connection

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity

/** Starts and stops the device scan of a connectivity (BLE, Wi-Fi). */
interface ConnectivityHandler {
    fun startScanning(connectivity: DeviceConnectivity): Boolean

    fun stopScanning(connectivity: DeviceConnectivity)
}
