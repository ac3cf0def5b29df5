/*
 * Runs the startup auto-sync for one subject of a lock sync daemon, which is called once per
 * subject with that subject's index i in the set. Only the UnityHostLockInfo subject can be
 * skipped, and only when the lock lacks the host-lock capability; every other subject always
 * syncs. When i is the last index, the sync-completed event is emitted as well.
 */
package com.tallevo.ble.connection.decorators

import android.util.ArraySet
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.device.communication.sync.model.DeviceSyncEvent
import com.fullstory.FS
import kotlinx.coroutines.delay

private suspend fun LockSyncDaemon.startSubjectSync(
    subject: SyncSubject,
    lockConnection: LockConnection,
    i: Int,
    subjects: ArraySet<SyncSubject>,
) {
    delay(100)

    var skipSync = false
    if (subject == SyncSubject.UnityHostLockInfo) {
        val hasHostLockInfoCapability = supportsUnityHostLockSync()
        if (!hasHostLockInfoCapability) {
            FS.log_d(
                LockSyncDaemon.TAG,
                "Skipping Unity Host Lock Info sync on startup for lock ${this.lockConnection.lock.id} " +
                    "since the lock supports Unity Host Lock Info capability,",
            )
            skipSync = true
        }
    }

    if (!skipSync) {
        // Syncs through the connection passed in, while the log lines and the event use the
        // daemon's own lockConnection.
        performSync(lockConnection, subject, isAutoSync = true)
    }

    // The completion event is emitted for the last subject even if its sync was skipped above.
    if (i == subjects.size - 1) {
        FS.log_d(LockSyncDaemon.TAG, "Completed initial auto-sync for all subjects on lock ${this.lockConnection.lock.id}")
        // The !! throws if the lock has no id, and then no event is emitted.
        this.emitEvent(DeviceSyncEvent.DeviceSyncCompleted(this.lockConnection.lock.id!!))
    }
}
