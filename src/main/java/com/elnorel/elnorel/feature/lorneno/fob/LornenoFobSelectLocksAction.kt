package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import app.lorneno.SelectableLockRow

/**
 * What [LornenoFobSelectLocksViewModel]'s reducer takes: the filtered lock rows, the search query
 * and the selected device ids.
 */
sealed interface LornenoFobSelectLocksAction : Action {
    data class LocksLoaded(val locks: List<SelectableLockRow>) : LornenoFobSelectLocksAction
    data class SearchChanged(val query: String) : LornenoFobSelectLocksAction
    data class SelectionChanged(val selectedIds: Set<String>) : LornenoFobSelectLocksAction
}
