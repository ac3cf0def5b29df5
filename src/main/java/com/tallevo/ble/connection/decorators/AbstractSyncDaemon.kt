/*
 * Tracks which sync subjects are suppressed for one lock and lets callers hold a suppression until
 * they release it. The shared state is one state flow of suppressions: suppressSync adds to it and
 * release removes from it. isSuppressed and observeIsSuppressed read it. suppressSync also
 * suspends until the observed sync state is idle or on a subject not being suppressed. Subclasses
 * supply coroutineScope and call initialize to start debug logging; they also receive
 * onSuppressionReleased after each release.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.ble.connection.decorators.models.SyncSubject
import com.tallevo.util.Releasable
import com.fullstory.FS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

internal abstract class AbstractSyncDaemon(
    internal val lockId: String,
) : SyncDaemon {

    private val syncSuppressionsFlow = MutableStateFlow<SyncSuppressions>(SyncSuppressions.NONE)

    private fun logSyncSuppressions() {
        FS.log_v(
            "SDK-Utils",
            "Device sync suppressions: ${syncSuppressionsFlow.value} @ $lockId",
        )
    }

    protected abstract val coroutineScope: CoroutineScope

    protected fun initialize() {
        // Because of the debounce, only a set that stays unchanged for 5000 ms is logged, so a
        // quick suppress and release pair produces no debug line; the empty set is filtered out.
        syncSuppressionsFlow
            .debounce(5000L)
            .distinctUntilChanged()
            .filter { it != SyncSuppressions.NONE }
            .onEach { suppressions ->
                FS.log_d(
                    "SDK-Utils",
                    "Active device sync suppressions: $suppressions @ $lockId",
                )
            }
            .launchIn(coroutineScope)
    }

    internal fun isSuppressed(subject: SyncSubject): Boolean {
        // The suppression is added before suppressSync waits, so this returns true for its
        // subjects while that call is still suspended.
        return syncSuppressionsFlow.value.contains(subject)
    }

    internal fun observeIsSuppressed(subject: SyncSubject): Flow<Boolean> {
        return syncSuppressionsFlow
            .map { it.contains(subject) }
            .distinctUntilChanged()
    }

    protected abstract fun onSuppressionReleased()

    override suspend fun suppressSync(
        subjects: Set<SyncSubject>,
        tag: String,
    ): Releasable {
        // An empty set returns a no-op handle without changing state or waiting for sync.
        if (subjects.isEmpty()) {
            return Releasable { }
        }

        val impl =
            SyncSuppressionImpl(
                subjects = subjects,
                tag = tag,
            )

        // update retries atomically, so concurrent suppress and release calls do not lose entries.
        syncSuppressionsFlow.update {
            it + impl
        }
        logSyncSuppressions()

        // Suspends until no ongoing sync touches any of the suppressed subjects.
        observeSyncState().first { syncState ->
            when (syncState) {
                is SyncState.Idle -> true
                is SyncState.Starting,
                is SyncState.Running,
                -> {
                    // Example: with subjects {A}, Running on A keeps waiting, while Running on B
                    // ends the wait at once.
                    if (subjects.contains(syncState.subject)) {
                        FS.log_d(
                            "SDK-Utils",
                            "Waiting for ongoing sync completion on suppression: " +
                                "$syncState @ $lockId...",
                        )
                        false
                    } else {
                        true
                    }
                }
            }
        }

        return impl
    }

    private inner class SyncSuppressionImpl(
        override val subjects: Set<SyncSubject>,
        override val tag: String,
    ) : SyncSuppression {
        override fun release() {
            syncSuppressionsFlow.update {
                // SyncSuppressionImpl defines no equals, so this instance is removed by identity
                // even if another suppression has the same subjects and tag.
                it - this
            }
            logSyncSuppressions()
            // The hook runs after removal, so isSuppressed already reflects the release.
            onSuppressionReleased()
        }
    }

}
