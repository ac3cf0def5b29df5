package control

/** The lock's led setting: a slot of the persisted locks. */
interface LedController
