// Stand-in for the justinmobile SDK's device-manager role (part of its obscured core):
// what the BLE unlock process asks of the manager that the protocol selector picks for a
// scanned lock, as `DeviceManagerBase` implements it.
package com.oblevex.justinmobile.obscured

interface MasterDeviceManager {
    fun setDevice(scannedDevice: ScannedDevice)

    fun start(key: com.oblevex.justinmobile.sdk.model.DigitalKey?, retries: Int, callback: DigitalKeyCallback)

    fun cancel()
}
