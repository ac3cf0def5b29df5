package bonding

/** A lock's BLE bonding: a slot of the persisted locks. */
interface BondingAccessible
