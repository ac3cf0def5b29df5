package eventlog.decode

/** A record of a lock's event log, as read from the lock, with its index in the log. */
interface EventEntry {
    val eventIndex: Int
}
