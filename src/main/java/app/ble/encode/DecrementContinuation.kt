package app.ble.encode

import app.ble.ConnectionCounter

/**
 * Suspends on [ConnectionCounter.decrement].
 */
private suspend fun DecrementContinuation(counter: ConnectionCounter) = counter.decrement()
