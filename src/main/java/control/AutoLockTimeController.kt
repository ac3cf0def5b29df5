package control

/** The lock's auto lock time setting: a slot of the persisted locks. */
interface AutoLockTimeController
