package app.ble.lock

/** The lock's answer to an authentication frame: its type byte (3) and its status byte. */
data class AuthenticationResult(val type: Byte, val status: Byte)
