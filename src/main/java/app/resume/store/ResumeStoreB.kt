/*
 * Suspends and forwards to disconnect on the given stored state, returning its result.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreB(source: PersistedLockState) = source.disconnect()
