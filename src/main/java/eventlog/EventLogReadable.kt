package eventlog

/** A lock's event log: a slot of the persisted locks. */
interface EventLogReadable
