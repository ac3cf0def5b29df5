package storage

/**
 * Store of the lock's keys, handed to a device session.
 */
interface KeyStore
