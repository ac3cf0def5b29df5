/*
 * The channel lambda is read on every call, and its type picks the read. A null channel or one of
 * neither type gives noChannel's not-initialized failure.
 */
package app.schedule

import access.SystemSettingsAccess
import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import initialization.InitController
import systemsetting.SystemSettingController

/** Reads the lock's system settings over its channel (the Unite lock's channel initialization reads them). */
class ScheduleFeature(private val channel: () -> BleChannel?) : SystemSettingController, InitController {
    /**
     * SystemSettingController is checked first, so a channel implementing both uses
     * readSystemSetting.
     */
    override suspend fun readSystemSetting(): Result<Any?> =
        when (val lock = channel()) {
            is SystemSettingController -> lock.readSystemSetting()
            is SystemSettingsAccess -> lock.getSystemSettings()
            else -> noChannel("readSystemSetting")
        }

    /**
     * initialize reads system info, not settings; a null answer becomes Unit through orUnit.
     */
    override suspend fun initialize(): Result<Any> =
        (channel() as? LockSession)?.getSystemInfo()?.orUnit() ?: noChannel("initialize")
}
