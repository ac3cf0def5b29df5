package storage

/**
 * Store of the lock's data records, handed to a device session.
 */
interface DataStore
