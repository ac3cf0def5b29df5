package app.lorneno

/**
 * UI state for Select locks.
 */
data class SelectLocksViewState(
    val locks: List<SelectableLockRow> = emptyList(),
    val selectedDeviceIds: Set<String> = emptySet(),
    val searchQuery: String = "",
)
