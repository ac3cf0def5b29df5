/*
 * Dispatches like ScheduleFeature, for system info: the channel lambda is read on every call, and
 * a missing or unsupported channel yields noChannel's failure.
 */
package app.schedule

import access.SystemInfoAccess
import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import system.Initializer
import system.SystemInfoReadable

/** Reads the lock's system information over its channel (the Unite lock's initialization starts with it). */
class ScheduleReader(private val channel: () -> BleChannel?) : SystemInfoReadable, Initializer {
    /**
     * SystemInfoReadable wins over SystemInfoAccess when a channel implements both.
     */
    override suspend fun readSystemInfo(): Result<Any?> =
        when (val lock = channel()) {
            is SystemInfoReadable -> lock.readSystemInfo()
            is SystemInfoAccess -> lock.getSystemInfo()
            else -> noChannel("readSystemInfo")
        }

    /**
     * Only a LockSession channel is read, for its device info; any other channel fails with
     * noChannel.
     */
    override suspend fun start(): Result<Any> =
        (channel() as? LockSession)?.getDeviceInfo()?.orUnit() ?: noChannel("start")
}
