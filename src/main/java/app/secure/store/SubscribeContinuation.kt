/*
 * Fetches device info from the lock session and returns it untyped.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun subscribeContinuation(owner: LockSession): Any? = owner.getDeviceInfo()
