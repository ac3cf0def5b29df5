/*
 * Holds the smart lock rows and a dialog action, which defaults to null.
 */
package ralvatia

import com.elnorel.elnorel.feature.account.smart_locks.SmartLockAction

data class RalvaTiaState(
    val ralvaTia: List<SmartLockItemState> = emptyList(),
    val dialogState: SmartLockAction? = null
)
