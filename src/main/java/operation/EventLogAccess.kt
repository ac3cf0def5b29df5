package operation

/** A lock channel that carries the event log reads. */
interface EventLogAccess
