package unlock

import com.elnorel.elnorel.model.domain.ble.DoorUnlockMethod

/** A BLE unlock attempt: its result, and the method tried (null when no peripheral was tried). */
data class UnlockOutcome(
    val result: Result<UnlockTargetResult>,
    val method: DoorUnlockMethod?,
)
