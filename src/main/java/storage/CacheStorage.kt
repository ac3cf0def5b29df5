package storage

/**
 * Store of the lock's cached state, handed to a device session.
 */
interface CacheStorage
