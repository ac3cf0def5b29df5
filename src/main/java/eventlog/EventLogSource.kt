package eventlog

/**
 * A lock channel's event log reader: the entries [from]..[to] as the lock's model parses them
 * (the lock's [EventLogReadable] role under the name that the Unite session calls).
 */
interface EventLogSource : EventLogReadable {
    suspend fun readEventLogRange(from: Int, to: Int): Result<List<Any>>

    override suspend fun readEventLog(from: Int, to: Int): Result<Any> = readEventLogRange(from, to)
}
