package control

/** The lock's auto lock setting: a slot of the persisted locks. */
interface AutoLockController
