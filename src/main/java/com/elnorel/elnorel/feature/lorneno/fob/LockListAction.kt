package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * Actions that can be dispatched to update the lock list ViewState
 */
sealed interface LockListAction : Action {
    /**
     * Sets the loading state for the lock list
     */
    data class SetLoading(val isLoading: Boolean) : LockListAction

    /**
     * Updates the list of filtered locks
     */
    data class UpdateFilteredLocks(val filteredLocks: List<LornenoLock>) : LockListAction

    /**
     * Updates the search query
     */
    data class UpdateSearchQuery(val query: String) : LockListAction

    /**
     * Updates the scan complete state
     */
    data class SetScanComplete(val isComplete: Boolean) : LockListAction
}
