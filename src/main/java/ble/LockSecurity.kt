package ble

/** A lock channel that carries the lock's security commands (secure mode). */
interface LockSecurity
