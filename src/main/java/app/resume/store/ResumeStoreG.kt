/*
 * Suspends and returns whatever readSystemState yields on the given stored state.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreG(source: PersistedLockState) = source.readSystemState()
