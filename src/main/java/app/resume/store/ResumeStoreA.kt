/*
 * Suspends and forwards to connect on the given stored state, returning its result.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreA(source: PersistedLockState) = source.connect()
