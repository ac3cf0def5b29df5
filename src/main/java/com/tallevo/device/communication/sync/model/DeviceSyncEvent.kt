/*
 * Describes the results a lock sync can report. Each result is a data class carrying the lock's
 * id, and a few also carry a payload: a log entry as JSON, a list of firmware updates, or a
 * parameter map. Every class implements the sealed LockSyncEvent, while DeviceSyncEvent itself
 * stays an open interface.
 */
package com.tallevo.device.communication.sync.model

import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse
import com.tallevo.util.Stringable
import com.google.gson.JsonObject

interface DeviceSyncEvent : Stringable {

    /**
     * Because this interface is sealed, a when over LockSyncEvent can be exhaustive without an
     * else branch.
     */
    sealed interface LockSyncEvent : DeviceSyncEvent

    data class DeviceLogEventReceived(
        val lockId: String,
        val eventJson: JsonObject,
    ) : LockSyncEvent, DeviceSyncEvent

    data class DeviceSyncCompleted(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    /**
     * The list type allows zero or several update entries for one lock.
     */
    data class FirmwareUpdateAvailable(
        val lockId: String,
        val updateInfo: List<FirmwareUpdateInfoResponse.FirmwareUpdateInfo>
    ) : LockSyncEvent, DeviceSyncEvent

    data class FirmwareAlreadyUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    data class BatteryInfoUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    data class DateTimeUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    data class OfflineKeyUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    /**
     * Each parameter name maps to a Long value, and the type does not rule out an empty map.
     */
    data class LockParametersUpdated(
        val lockId: String,
        val params: Map<String, Long>,
    ) : LockSyncEvent, DeviceSyncEvent

    data class CredentialsUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    data class LoggingEventReceived(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

    data class UnityHostLockInfoUpdated(
        val lockId: String,
    ) : LockSyncEvent, DeviceSyncEvent

}
