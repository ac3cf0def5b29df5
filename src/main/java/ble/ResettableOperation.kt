package ble

/** A reset command on a lock's queue (the LED setting). */
interface ResettableOperation
