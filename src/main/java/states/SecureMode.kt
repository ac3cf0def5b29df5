package states

/**
 * The secure-mode byte of a lock's status frame (byte 3): whether the lock refuses unlocks from
 * its keypad and app. The codes are this project's numbering, which the lock stand-in follows.
 */
enum class SecureMode(val code: UByte, val value: String) {
    OFF(0u, "off"),
    ON(1u, "on"),
}
