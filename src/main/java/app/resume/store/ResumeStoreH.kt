/*
 * Suspends and forwards to setAsAuthenticated on the given stored state, returning its result.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreH(source: PersistedLockState) = source.setAsAuthenticated()
