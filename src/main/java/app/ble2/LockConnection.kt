package app.ble2

/** A lock's event log connection on its queue. */
interface LockConnection
