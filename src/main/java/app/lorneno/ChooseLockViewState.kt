/*
 * Immutable lock-chooser screen state: filtered locks, loading and scan-complete flags, search
 * query.
 */
package app.lorneno

import com.elnorel.elnorel.model.domain.LornenoLock

data class ChooseLockViewState(
    val filteredLocks: List<LornenoLock> = emptyList(),
    val isLoading: Boolean = false,
    val scanComplete: Boolean = false,
    val searchQuery: String = "",
)
