package dq

import featureflag.FeatureFlagPanelUiEvent

/**
 * The device kit's cloud proxy for a unit's lock: it reports the lock's settings, its state and
 * its event log to the cloud (`restful.services.proxy.RestfulUnitLockProxier` over REST).
 */
interface UnitLockService {
    suspend fun sendDeviceSettingToServer(
        deviceId: String,
        autoLockEnabled: String,
        autoLockTime: Int?,
        buzzerEnabled: String,
        firmwareVersion: String,
        secureMode: String,
        secureModeSettings: Boolean?,
        secureModeUserTypes: List<Int>,
        deviceName: String,
        updatedAt: String,
    ): Result<String>

    suspend fun sendDeviceStateToServer(
        deviceId: String,
        deviceStatus: Int?,
        batteryPercentage: Int?,
        batteryAlarm: Int?,
        updatedAt: String,
        globalIndex: Int?
    ): Result<String>

    suspend fun sendEventLogToServer(deviceId: String?, events: List<FeatureFlagPanelUiEvent>): Result<Boolean>
}
