package eventlog.source

import eventlog.model.EventLogEntry

/** A record that gives an event log entry. */
interface EventLogSource {
    fun toEventLog(): EventLogEntry
}
