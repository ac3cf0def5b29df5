package storage

/**
 * Store of the lock's settings, handed to a device session.
 */
interface SettingsStore
