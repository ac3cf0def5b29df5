/*
 * Suspends on the lock session's certificate fetch and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.LockSession

internal suspend fun handshakeContinuation(session: LockSession): Any? = session.getCertificate()
