/*
 * Loads one chunk of locks into locksList, passing appendCredentials through, and logs the chunk
 * size only afterwards.
 */
package com.tallevo.data

import com.tallevo.Log
import com.tallevo.model.Lock

suspend fun RemoteDataRepo.processLockChunk(
    locksChunk: List<Lock>,
    locksList: MutableList<Lock>,
    appendCredentials: Boolean?,
) {
    loadLocks(locksChunk, locksList, appendCredentials)
    Log.d(RemoteDataRepo.TAG, "Processing chunk of size ${locksChunk.size}")
}
