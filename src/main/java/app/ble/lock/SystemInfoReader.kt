package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import system.SystemInfoReadable as SystemInfoSource

/**
 * System information reader implementation
 */
class SystemInfoReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemInfoCharacteristic: BleCharacteristic
) : SystemInfoSource {

    /**
     * The raw system-info frame, read in the queue's turn.
     */
    override suspend fun readSystemInfo(): Result<ByteArray> =
        blePeripheral.executeLambda {
            blePeripheral.readValue(systemInfoCharacteristic)
        }
}
