package card

/**
 * The status byte of a lock's RFID card encoding answer (byte 2 of the 0x3F frame). The codes are
 * this project's numbering, which a lock stand-in follows.
 */
enum class BleCardEncodingStatus(val code: Int) {
    READY(0),
    SUCCESS(1),
    TIMEOUT_ERROR(2);

    companion object {
        /** The status of a code, or null for a code that no status has. */
        fun fromCode(code: Int): BleCardEncodingStatus? = entries.firstOrNull { it.code == code }
    }
}
