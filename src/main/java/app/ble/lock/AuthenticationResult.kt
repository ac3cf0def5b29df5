package app.ble.lock

/** The lock's answer to an authentication frame: its type byte (3) and its status byte. */
data class AuthenticationResult(val type: Byte, val status: Byte) {
    /** The status byte as the lock's result code: 0 is success. */
    val lockResultCode: Int get() = status.toInt()
}
