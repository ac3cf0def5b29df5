package com.tallevo.ble.connection.decorators

import androidx.annotation.GuardedBy
import androidx.collection.ArrayMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KeyedMutex<K> {

    @GuardedBy("itself")
    private val mutexMap: ArrayMap<K, MutexEntry> = ArrayMap()

    /**
     * Executes [action] exclusively while holding the [Mutex] for [key].
     */
    suspend fun <R> withLock(key: K, action: suspend () -> R): R = withLock(key, action, false)

    private suspend fun <R> withLock(key: K, action: suspend () -> R, reentrant: Boolean): R {
        val entry: MutexEntry = synchronized(mutexMap) {
            // Counting the caller before it waits on the mutex keeps a finishing holder from
            // removing the entry, so two callers never lock different mutexes for one key.
            mutexMap.getOrPut(key) { MutexEntry() }.also { it.useCount++ }
        }
        return try {
            if (reentrant) {
                entry.mutex.withReentrantLock { action() }
            } else {
                entry.mutex.withLock { action() }
            }
        } finally {
            // Runs even when action throws or is cancelled, so the count always drops.
            synchronized(mutexMap) {
                entry.useCount--
                if (entry.useCount == 0) {
                    // Drop the entry once no caller is using or waiting on it
                    mutexMap.remove(key)
                }
            }
        }
    }

    fun getMutexIfLocked(key: K): Mutex? {
        // Returns null when no caller holds or waits on key; the result may be stale at once.
        return synchronized(mutexMap) { mutexMap[key]?.mutex }?.takeIf { it.isLocked }
    }

    /**
     * Executes [action] exclusively while holding the [Mutex] for [key], allowing reentrant acquisition.
     */
    suspend fun <R> withReentrantLock(key: K, action: suspend () -> R): R = withLock(key, action, true)

    private class MutexEntry {
        val mutex: Mutex = Mutex()
        var useCount: Int = 0
    }
}
