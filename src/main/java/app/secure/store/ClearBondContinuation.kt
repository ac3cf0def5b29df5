/*
 * Calls the session's key-and-salt send with null and returns its result.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun clearBondContinuation(session: LockSession): Any? = session.sendKeyAndSalt(null)
