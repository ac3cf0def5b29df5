package unlock

import rensatro.unlock.RensatroUnlockResult

/** The result of a BLE unlock, by the kind of peripheral that was unlocked. */
sealed class UnlockTargetResult {
    data class Intercom(val value: Any) : UnlockTargetResult()

    data class Rensatro(val value: RensatroUnlockResult) : UnlockTargetResult()
}
