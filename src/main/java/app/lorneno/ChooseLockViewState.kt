package app.lorneno

/**
 * Every field has a default, so ChooseLockViewState() is the initial state.
 */
data class ChooseLockViewState(
    val filteredLocks: List<Any> = emptyList(),
    val isLoading: Boolean = false,
    val scanComplete: Boolean = false,
    val searchQuery: String = "",
)
