package app.ble.decode2

import settings.SystemSetting

/**
 * A Halo system-setting frame as read over BLE, and the settings that it holds.
 */
interface RawSettingData : DecodedLockData {
    val raw: ByteArray

    fun toSystemSetting(): SystemSetting
}
