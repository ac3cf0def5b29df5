package accesscode

/**
 * The NFC/RFID credential that an access code record carries: its bytes as the lock stores them.
 */
class UniteAuthHandler(val credential: ByteArray) {
    override fun equals(other: Any?) = other is UniteAuthHandler && credential.contentEquals(other.credential)

    override fun hashCode() = credential.contentHashCode()
}
