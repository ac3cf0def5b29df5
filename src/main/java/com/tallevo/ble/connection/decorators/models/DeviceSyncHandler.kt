/*
 * Declares handlers that list their supported sync subjects under nullable string keys and run a
 * sync with a DeviceSyncContext as receiver.
 */
package com.tallevo.ble.connection.decorators.models

import com.fullstory.FS

interface DeviceSyncHandler {
    val supportedSyncSubjects: Map<String?, Set<SyncSubject>>

    suspend fun DeviceSyncContext.handleSync(subject: SyncSubject)

    /**
     * Noop handler whose sync does nothing
     */
    object Noop : DeviceSyncHandler {
        private const val TAG = "DeviceSyncHandler"

        // Typed Nothing because every read throws UnsupportedOperationException. On Noop, only
        // handleSync is usable.
        override val supportedSyncSubjects: Nothing
            get() = throw UnsupportedOperationException("Noop handler")

        override suspend fun DeviceSyncContext.handleSync(subject: SyncSubject) {
            FS.log_d(TAG, "Device sync subject $subject does nothing")
        }
    }
}
