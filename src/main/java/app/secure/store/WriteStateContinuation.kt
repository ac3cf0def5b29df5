/*
 * Loads the GATT config value through the lock session and returns its result.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun writeStateContinuation(session: LockSession): Any? = session.loadGattConfigValue()
