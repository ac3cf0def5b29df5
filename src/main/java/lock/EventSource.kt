package lock

import app.lock.LockHandler

/** A lock's event log payload that parses its events when asked. */
interface EventSource : LockHandler {
    fun parseEvents(): List<Any>

    override val events: List<Any>
        get() = parseEvents()
}
