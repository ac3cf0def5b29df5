package auth

/** A lock's identity (its name and the like): a slot of the persisted locks. */
interface IdentifiableController
