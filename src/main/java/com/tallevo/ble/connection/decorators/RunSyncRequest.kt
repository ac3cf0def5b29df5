/*
 * Runs one sync action for a lock while holding syncMutex. Before the action it publishes Starting
 * or Running for the subject, and afterwards it publishes Idle, logs the outcome and evicts the
 * subject's request. Calls made from a handler, or calls whose subject has a pending request,
 * first wait until suppression ends.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.ble.connection.decorators.models.DeviceSyncContext
import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.util.awaitValue
import com.fullstory.FS
import kotlinx.coroutines.flow.onEach

private suspend fun LockSyncDaemon.handleSync(
    inner: Boolean,
    subject: SyncSubject,
    context: DeviceSyncContext,
    action: suspend () -> Unit,
): Result<Unit> {
    // When the call is not inner and the subject has no pending request, it skips the suppression
    // wait and goes straight to the lock.
    if (inner || hasSyncRequest(subject)) {
        // Wait until the subject is no longer suppressed
        observeIsSuppressed(subject)
            .onEach { isSuppressed ->
                if (isSuppressed) {
                    FS.log_d(LockSyncDaemon.TAG, "$subject sync has been postponed due to suppression @ ${context.lockId}")
                }
            }
            .awaitValue(false)
    }
    return syncMutex.withReentrantLock {
        // A connected lock reports Running at once, and an unconnected one reports Starting.
        val state = when(lockConnection.isConnected) {
            true -> SyncState.Running(subject)
            false -> SyncState.Starting(subject)
        }
        if (inner)
            FS.log_d(LockSyncDaemon.TAG, "Device sync state: $state called from a handler @ ${context.lockId}")
        else
            FS.log_d(LockSyncDaemon.TAG, "Device sync state: $state @ ${context.lockId}")
        syncStateFlow.value = state
        // runCatching keeps a failing action from escaping, so the request is still evicted and
        // the state reset to Idle; the failure reaches the caller inside the returned Result.
        val result = runCatching { action.invoke() }
        result.onSuccess {
            FS.log_d(LockSyncDaemon.TAG, "Device sync subject $subject completed successfully @ ${context.lockId}")
        }
            .exceptionOrNull()?.let { e ->
            FS.log_e(LockSyncDaemon.TAG, "Device sync subject $subject failed: $e @ ${context.lockId}")
        }
        evictSyncRequest(subject)
        syncStateFlow.value = SyncState.Idle
        FS.log_d(LockSyncDaemon.TAG, "Device sync state: ${syncStateFlow.value} @ ${context.lockId}")
        result
    }
}
