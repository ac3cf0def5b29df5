package storage

/**
 * A device that holds its own keys.
 */
interface KeyStoreOwner
