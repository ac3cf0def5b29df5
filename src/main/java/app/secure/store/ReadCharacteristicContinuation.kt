/*
 * Requests access-code page 0 from the lock session and returns the result.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun readCharacteristicContinuation(session: LockSession): Any? = session.getAccessCodePage(0)
