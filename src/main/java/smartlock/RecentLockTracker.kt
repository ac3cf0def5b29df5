package smartlock

import java.util.concurrent.ConcurrentHashMap

/**
 * The smart locks that this device has just synchronized. Until the backend reports such a lock
 * in sync (then clearLock), screens keep its optimistic in-sync state instead of a stale answer.
 */
object RecentLockTracker {
    private val lockIds = ConcurrentHashMap.newKeySet<String>()

    fun recordLock(lockId: String) {
        lockIds.add(lockId)
    }

    fun isRecentlyLocked(lockId: String): Boolean = lockId in lockIds

    fun clearLock(lockId: String) {
        lockIds.remove(lockId)
    }
}
