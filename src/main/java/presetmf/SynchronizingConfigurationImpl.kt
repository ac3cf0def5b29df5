package presetmf

import app.jalnoto.JalnoToData
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import dq.UnitLockService
import eventlog.UniteEventLog
import featureflag.FeatureFlagPanelUiEvent
import synchronizing.SynchronizingConfiguration
import states.SecureMode
import syncing.GlobalIndexStore
import unite.sync.UniteIndexSync
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The synchronizing service's configuration as the preset builds it: the cloud proxy that takes a
 * lock's settings, state and events, and the store of the synchronized indexes.
 */
class SynchronizingConfigurationImpl(
    val proxier: UnitLockService,
    val store: GlobalIndexStore,
    override val autoStart: Boolean = false
) : SynchronizingConfiguration {

    /** The Unite locks' event log index is kept in [store]. */
    override val delegates: Map<LockModels, Any> = mapOf(LockModels.UNITE to UniteIndexSync(store))

    /**
     * The setting frame's switches, auto-lock time, secure-mode user types and name with the
     * firmware version, then the state's battery, alarm and event log global index. No file gives
     * the device status codes, so none is sent.
     */
    override suspend fun saveSystem(lockId: String, systemData: JalnoToData): Result<Unit> = runCatching {
        val setting = systemData.setting
        proxier.sendDeviceSettingToServer(
            deviceId = lockId,
            autoLockEnabled = switch(setting.autoLockEnabled),
            autoLockTime = setting.autoLockTime,
            buzzerEnabled = switch(setting.buzzerEnabled),
            firmwareVersion = systemData.info.firmwareBundleVersion,
            secureMode = switch(setting.secureModeEnabled),
            secureModeSettings = null,
            secureModeUserTypes = setting.secureModeUserTypes,
            deviceName = setting.deviceName,
            updatedAt = now()
        ).getOrThrow()
        proxier.sendDeviceStateToServer(
            deviceId = lockId,
            deviceStatus = null,
            batteryPercentage = systemData.state.batteryPercentage.toInt(),
            batteryAlarm = systemData.state.batteryAlarm.value,
            updatedAt = now(),
            globalIndex = systemData.state.eventLogGlobalIndex.toInt()
        ).getOrThrow().let { }
    }

    override suspend fun saveEventLogs(lockId: String, logs: List<UniteEventLog>): Result<Unit> =
        proxier.sendEventLogToServer(lockId, logs.map { log ->
            object : FeatureFlagPanelUiEvent {
                override fun dateTime(): Date = log.date
                override fun eventIndex(): Int = log.index.toInt()
                override fun subType(): Any = log.subType
                override fun userId(): String? = log.accessCodeUuid
            }
        }).map { }

    /** A switch as the cloud takes it: `states.SecureMode`'s "on"/"off". */
    private fun switch(on: Boolean): String = (if (on) SecureMode.ON else SecureMode.OFF).value

    private fun now(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
