package storage

/**
 * Owner of lazily computed values.
 */
interface StorageManager
