/*
 * Four events: a search string, a single device id, and two bare button signals, all from the lock
 * selection screen.
 */
package com.elnorel.elnorel.feature.lorneno.fob

/**
 * What the lock selection screen sends to [LornenoFobSelectLocksViewModel.handleUiEvent].
 */
sealed interface LornenoFobSelectLocksEvent {
    data class SearchQueryChanged(val query: String) : LornenoFobSelectLocksEvent
    data class LockSelected(val deviceId: String) : LornenoFobSelectLocksEvent
    data object SaveClicked : LornenoFobSelectLocksEvent
    data object BackClicked : LornenoFobSelectLocksEvent
}
