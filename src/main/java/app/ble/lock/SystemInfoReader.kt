package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import system.SystemInfoSource

/**
 * System information reader implementation
 */
class SystemInfoReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemInfoCharacteristic: BleCharacteristic
) : SystemInfoSource {

    /**
     * The read and the parse both run inside executeLambda; mapCatching turns a parse exception
     * into a failed Result.
     */
    override suspend fun readSystemInfo(): Result<SystemInfo> =
        blePeripheral.executeLambda {
            blePeripheral.readValue(systemInfoCharacteristic).mapCatching { SystemInfo.parse(it) }
        }
}
