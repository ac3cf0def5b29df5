package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import system.SystemStateReadable as SystemStateSource

/**
 * System state reader implementation
 */
class SystemStateReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemStateCharacteristic: BleCharacteristic
) : SystemStateSource {

    override suspend fun readSystemState(): Result<ByteArray> =
        blePeripheral.executeLambda {
            // The raw state frame: the lock channel decodes it for its model.
            blePeripheral.readValue(systemStateCharacteristic)
        }
}
