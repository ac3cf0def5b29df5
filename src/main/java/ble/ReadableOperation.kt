package ble

/** A read request on a lock's queue (the auto lock setting). */
interface ReadableOperation
