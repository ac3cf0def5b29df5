/*
 * Keeps locks in an in-memory map keyed by lock id; putting an existing id replaces its lock.
 */
package app.lock5

import com.tallevo.model.Lock

internal class LockStore: YaleLockCache {
    private val locks: MutableMap<String, Lock> = mutableMapOf()

    override fun getLock(lockId: String): Lock? {
        return locks[lockId]
    }

    override fun putLock(lockId: String, lock: Lock) {
        locks[lockId] = lock
    }
}
