package control

/** The lock's secure mode setting: a slot of the persisted locks. */
interface SecureModeController
