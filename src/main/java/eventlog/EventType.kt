package eventlog

/**
 * The type of a lock's event log record: the TLV8 type byte of each record that the locks send on
 * their event log characteristic. [EndOfEvent] (0x10) ends a log read. The other codes are this
 * project's own (no file gives them); a lock stand-in is to follow them. [UnExpectedType] has no
 * code: it stands for a type byte that none of the others has.
 */
enum class EventType(val code: Int) {
    PassiveEvent(0x01),
    ActiveEvent(0x02),
    AlertEvent(0x03),
    NetworkEvent(0x04),
    DoorPosition(0x05),
    IndependentEvent(0x06),
    EndOfEvent(0x10),
    UnExpectedType(-1);

    companion object {
        /** The type of a record's type byte, or null when no type has that code. */
        @JvmStatic
        fun findEventType(code: Byte): EventType? = entries.firstOrNull { it.code == code.toInt() and 0xFF }

        /** As [findEventType], with [UnExpectedType] for an unknown byte. */
        @JvmStatic
        fun of(code: Byte): EventType = findEventType(code) ?: UnExpectedType
    }
}
