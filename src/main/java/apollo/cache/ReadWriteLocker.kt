package apollo.cache

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * A helper class to ensure a [java.util.concurrent.locks.ReentrantReadWriteLock] is acquired
 * and released properly, particularly when there is mixed interleaving of calls that need to
 * be reader-locked and writer-locked.
 */
class ReadWriteLocker {
    private val lock = ReentrantReadWriteLock()

    /**
     * Runs the provided block while under a read lock.
     */
    fun <T> readLocked(block: () -> T): T {
        lock.readLock().withLock {
            return block()
        }
    }

    /**
     * Runs the provided block while under a write lock. If the current thread is holding (a number of) read locks,
     * they are released for the duration of the write lock and (the same number of) read locks are reacquired
     * after the write lock is released.
     */
    fun <T> writeLocked(block: () -> T): T {
        val readLock = lock.readLock()
        // A read lock cannot be upgraded, so waiting for the write lock while holding reads would
        // deadlock. If the write lock is already held, re-entry is allowed and the reads stay.
        val holdCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(holdCount) {
            // Another writer can run between this release and the write acquisition, so anything
            // read earlier may have changed.
            readLock.unlock()
        }
        val writeLock = lock.writeLock().also(ReentrantReadWriteLock.WriteLock::lock)
        try {
            return block()
        } finally {
            repeat(holdCount) {
                // Reads are retaken before the write lock is released, which is a permitted
                // downgrade, so no writer gets in between.
                readLock.lock()
            }
            writeLock.unlock()
        }
    }
}
