package app.ble.session

/** The secure channel states of a [SecureBlePeripheral]: none opened yet (or dropped by a disconnect). */
object Idle : BaseOperation()

/** An open secure channel command is on its way; other callers wait for it. */
object Opening : BaseOperation()

/** The session key is derived and saved: commands may be encrypted. */
object SecureChannelOpened : BaseOperation()
