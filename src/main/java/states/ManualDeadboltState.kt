package states

/** A deadbolt moved by hand: the states that a lock reports for it. */
enum class ManualDeadboltState(val code: UByte, val value: String) {
    LOCKED(0u, "locked"),
    UNLOCKED(1u, "unlocked"),
}
