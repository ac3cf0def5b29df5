package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * Events triggered by user interactions in the lock list screen
 */
sealed interface LockListEvent {
    /**
     * Search query was changed
     */
    data class OnSearchQueryChanged(val query: String) : LockListEvent

    /**
     * Lock was selected in the list
     */
    data class OnLockSelected(val lock: LornenoLock) : LockListEvent

    /**
     * Confirm the lock selection
     */
    object Confirm : LockListEvent

    /**
     * Cancel the lock selection
     */
    object Cancel : LockListEvent
}
