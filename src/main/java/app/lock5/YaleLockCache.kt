package app.lock5

import com.tallevo.model.Lock

/**
 * The locks that `YaleLockProvider` has read from the lock server, by lock id, so that an
 * operation on the same lock does not read it again. `LockStore` keeps them in memory.
 */
interface YaleLockCache {
    fun getLock(lockId: String): Lock?

    fun putLock(lockId: String, lock: Lock)
}
