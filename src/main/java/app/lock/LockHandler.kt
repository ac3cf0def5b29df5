package app.lock

/** The events that a lock's event log payload holds, parsed by the lock's model (`toLockHandler`). */
interface LockHandler {
    val events: List<Any>
}
