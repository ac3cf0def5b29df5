package states

/**
 * The jam byte of a lock's status frame (byte 1). The codes are this project's numbering, which the
 * lock stand-in follows.
 */
enum class JamStatus(val code: UByte, val value: String) {
    NOT_JAMMED(0u, "notJammed"),
    JAMMED(1u, "jammed"),
}
