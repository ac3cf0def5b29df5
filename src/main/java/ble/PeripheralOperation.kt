package ble

/** A peripheral write on a lock's queue (the secure screen setting). */
interface PeripheralOperation
