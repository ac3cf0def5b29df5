package ble

/** A lock channel that carries the lock's control commands (auto lock, sound, LED). */
interface LockControl
