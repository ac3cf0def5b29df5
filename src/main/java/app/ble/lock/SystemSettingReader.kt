package app.ble.lock

import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral
import settings.SystemSettingSource

/**
 * System setting reader implementation
 */
class SystemSettingReader(
    private val blePeripheral: SecureBlePeripheral,
    private val systemSettingCharacteristic: BleCharacteristic
) : SystemSettingSource {

    override suspend fun readSystemSettings(): Result<SystemSetting> =
        blePeripheral.executeLambda {
            // executeLambda wraps both read and parse, and mapCatching turns a SystemSetting.parse
            // exception into a failure.
            blePeripheral.readValue(systemSettingCharacteristic).mapCatching { SystemSetting.parse(it) }
        }
}
