/*
 * Immutable state for a lock details screen: name, optional battery charge, and separate flags for
 * connection and sync progress or failure.
 */
package app.click

data class YaleLockDetailsViewState(
    val lockName: String = "",
    val batteryCharge: Int? = null,
    val isLowBattery: Boolean = false,
    val isConnecting: Boolean = false,
    val isConnected: Boolean = false,
    val connectionFailed: Boolean = false,
    val isSyncing: Boolean = false,
    val isSyncComplete: Boolean = false,
    val syncFailed: Boolean = false
)
