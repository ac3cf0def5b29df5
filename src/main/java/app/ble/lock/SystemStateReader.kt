package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import system.SystemStateSource

/**
 * System state reader implementation
 */
class SystemStateReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemStateCharacteristic: BleCharacteristic
) : SystemStateSource {

    override suspend fun readSystemState(): Result<SystemState> =
        blePeripheral.executeLambda {
            // The read and the parse share one executeLambda; a throwing SystemState.parse yields
            // a failed Result.
            blePeripheral.readValue(systemStateCharacteristic).mapCatching { SystemState.parse(it) }
        }
}
