/*
 * Reloads a lock by id and appends it to loadedLocks; locks lacking an id and failed loads are
 * silently skipped.
 */
package com.tallevo.data

import com.tallevo.model.Lock
import com.tallevo.network.AuResult

suspend fun RemoteDataRepo.loadMappedLock(
    mappedLock: Lock,
    loadedLocks: MutableList<Lock>,
) {
    val mappedLockId = mappedLock.id ?: return
    val mappedLockResult = lock(mappedLockId)
    if (mappedLockResult is AuResult.Success) {
        loadedLocks.add(mappedLockResult.value)
    }
}
