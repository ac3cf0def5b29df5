package app.ble

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger2

/**
 * This class is responsible for keeping track of the number of connections to a device.
 */
class ConnectionCounter {
    private var count = 0
    private val mutex = Mutex()

    suspend fun increment() {
        mutex.withLock {
            Logger2.info("Connection counter, increment: ${++count}")
        }
    }

    suspend fun decrement(): Boolean {
        return mutex.withLock {
            // Clamped at zero, so an extra decrement still reports zero.
            if (count > 0) count--
            Logger2.info("Connection counter, decrement: $count")
            count == 0
        }
    }

    /**
     * Runs without the mutex, unlike increment and decrement.
     */
    fun reset(){
        count = 0
        Logger2.info("Connection counter, reset: $count")
    }
}
