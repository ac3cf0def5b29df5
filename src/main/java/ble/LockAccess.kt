package ble

/** A lock channel that carries the lock's access commands. */
interface LockAccess
