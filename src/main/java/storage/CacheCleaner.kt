package storage

import crypto.keys.KeyMaterial

/**
 * Opens a Unite lock's secure channel with the app's key material.
 */
interface CacheCleaner {
    suspend fun process(keyMaterial: KeyMaterial): Result<Any>
}
