package com.tallevo.ble.connection.decorators.models

/**
 * Receiver of DeviceSyncHandler.handleSync; it gives handlers their host and per-operation flags.
 */
interface DeviceSyncContext {
    val host: DeviceSyncHost

    /**
     * Returns the lock ID related to the operation.
     */
    val lockId: String?

    /**
     * Returns whether the operation should rethrow exceptions.
     */
    val throwExceptions: Boolean

    /**
     * Returns whether the operation is an auto-sync operation.
     */
    val isAutoSync: Boolean
}
