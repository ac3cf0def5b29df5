package control

/** The lock's sound setting: a slot of the persisted locks. */
interface SoundController
