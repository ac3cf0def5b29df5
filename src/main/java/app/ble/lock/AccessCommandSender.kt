package app.ble.lock

/** Sends a lock's secure mode commands (the lock channel's secure mode controller). */
interface AccessCommandSender
