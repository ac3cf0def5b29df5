package ble

/** A release command on a lock's queue (the auto lock time setting). */
interface ReleasableOperation
