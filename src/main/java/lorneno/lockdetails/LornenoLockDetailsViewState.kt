/*
 * Immutable lock-details screen state; batteryLevel -1 marks a lock with no reported level.
 */
package lorneno.lockdetails

data class LornenoLockDetailsViewState(
    val lockName: String = "",
    val batteryLevel: Int = -1,
    val isLoading: Boolean = false,
    val message: String? = null,
)
