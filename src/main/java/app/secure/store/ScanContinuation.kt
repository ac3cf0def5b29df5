/*
 * Asks the lock session for the event-log range with arguments 0 and 0 and returns its result.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun scanContinuation(session: LockSession): Any? = session.getEventLogRange(0, 0)
