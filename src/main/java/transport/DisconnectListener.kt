package transport

/** A lock channel's event log, read by index range (app.ble.lock.PelvoVioSession). */
interface DisconnectListener {
    suspend fun getEventLogRange(start: Int, end: Int): Any?
}
