package device

import app.device.ble.DeviceAccessClient

/** A Unite lock's latch (DeviceSession's latch controller): the access check, then the latch command. */
interface DeviceAccessApi {
    suspend fun checkDeviceAccess(): Result<DeviceAccessClient?>
}
