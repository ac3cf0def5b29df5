package app.ble.encode

import app.ble.ConnectionCounter

/**
 * Suspends on [ConnectionCounter.increment].
 */
private suspend fun IncrementContinuation(counter: ConnectionCounter) = counter.increment()
