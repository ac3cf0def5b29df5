/*
 * Runs the held-back auto-syncs for subjects that still have a pending request and are no longer
 * suppressed.
 */
package com.tallevo.ble.connection.decorators

import com.fullstory.FS

// Sync any pending subjects that are no longer suppressed
private suspend fun LockSyncDaemon.resumeUnsuppressedAutoSyncs() {
    // Copies the set while holding its lock, so the filtering and the syncs run without the lock
    // and other threads can change the set in the meantime.
    val unsuppressedSyncs =
        synchronized(suppressedAutoSyncs) { suppressedAutoSyncs.toList() }.filter {
            hasSyncRequest(it) && !isSuppressed(it)
        }

    if (unsuppressedSyncs.isEmpty()) {
        return
    }

    FS.log_v(LockSyncDaemon.TAG, "Unsuppressed auto-sync subjects: $unsuppressedSyncs")

    unsuppressedSyncs.forEach { subject ->
        FS.log_d(
            LockSyncDaemon.TAG,
            "Resuming auto-sync for subject $subject on lock ${lockConnection.lock.id}",
        )
        // The syncs run one after another, in list order.
        performSync(lockConnection, subject, isAutoSync = true)
    }
}
