package ble

/** A command write on a lock's queue (the sound setting's commands). */
interface CommandOperation
