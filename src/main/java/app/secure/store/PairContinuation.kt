/*
 * Fetches the latch state from the lock session and returns it untyped.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun pairContinuation(session: LockSession): Any? = session.getLatchState()
