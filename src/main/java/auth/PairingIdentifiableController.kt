package auth

/** A lock's pairing identity: a slot of the persisted locks, held for the pairing flows. */
interface PairingIdentifiableController
