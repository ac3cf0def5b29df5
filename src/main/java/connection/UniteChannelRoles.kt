package connection

// The Unite lock channel's roles (app.ble.lock.PelvoVioSession) for its system frames and latch.

/** The lock's system setting, decoded. */
interface ConnectionEvents {
    suspend fun getSystemInfo(): Result<Any?>
}

/** The lock's system state, decoded. */
interface ConnectionStateListener {
    suspend fun getSystemState(): Result<Any?>
}

/** The lock's latch command. */
interface GattEventListener {
    suspend fun getLatchState(): Result<Any?>
}
