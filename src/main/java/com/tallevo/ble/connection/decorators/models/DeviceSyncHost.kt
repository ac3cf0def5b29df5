package com.tallevo.ble.connection.decorators.models

import com.tallevo.ble.connection.LockConnection
import com.tallevo.device.communication.sync.model.DeviceSyncEvent

/**
 * Handlers reach this through DeviceSyncContext.host to run further syncs and emit events.
 */
interface DeviceSyncHost {
    /**
     * Returns the active connection to the lock, if applicable
     */
    val connection: LockConnection?

    /**
     * Performs the sync for the specified subject
     */
    suspend fun performSync(subject: SyncSubject, context: DeviceSyncContext, forceDefault: Boolean)

    /**
     * Returns the last time a sync was requested for a subject
     */
    fun getLastSyncRequestTimestamp(subject: SyncSubject): Long?

    /**
     * Emits a sync event from the device connection.
     */
    suspend fun emitEvent(event: DeviceSyncEvent)
}
