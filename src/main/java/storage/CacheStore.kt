package storage

import app.accesscode2.AccessCodePage

/**
 * Writes and deletes a Unite lock's access code pages.
 */
interface CacheStore {
    suspend fun deleteAccessCodePage(index: Int): Result<Any>

    suspend fun writeAccessCodePage(page: AccessCodePage): Result<Any>
}
