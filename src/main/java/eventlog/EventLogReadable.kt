package eventlog

/** A lock's event log: a slot of the persisted locks. */
interface EventLogReadable {
    /** The lock's event log entries from index [from] to [to]. */
    suspend fun readEventLog(from: Int, to: Int): Result<Any>
}
