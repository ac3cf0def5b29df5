package logtypes

/** An event log entry's subtype (the lock model's subtype enum). */
interface SubTypeHolder {
    val subType: Enum<*>
}

/** An event log entry's type (the lock model's type enum). */
interface TypeHolder {
    val type: Enum<*>
}
