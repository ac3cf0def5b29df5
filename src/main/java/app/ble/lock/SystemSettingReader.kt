package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import systemsetting.SystemSettingController as SystemSettingSource

/**
 * System setting reader implementation
 */
class SystemSettingReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemSettingCharacteristic: BleCharacteristic
) : SystemSettingSource {

    override suspend fun readSystemSetting(): Result<ByteArray> =
        blePeripheral.executeLambda {
            // The raw setting frame, read in the queue's turn.
            blePeripheral.readValue(systemSettingCharacteristic)
        }
}
