/*
 * Contract for a sync worker that callers start and stop, ask to sync chosen subjects, and watch
 * through a state flow.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.network.AuResult
import com.tallevo.util.Releasable
import kotlinx.coroutines.flow.StateFlow

internal interface SyncDaemon {

    suspend fun start(): Boolean
    suspend fun stop(): Boolean

    suspend fun requestSync(subjects: Set<SyncSubject>): AuResult<Unit>

    /**
     * The returned Releasable is the caller's handle for this tagged suppression.
     */
    suspend fun suppressSync(
        subjects: Set<SyncSubject>,
        tag: String,
    ): Releasable

    fun observeSyncState(): StateFlow<SyncState>
}
