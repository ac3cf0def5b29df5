/*
 * Suspends and returns whatever readSystemInfo yields on the given stored state.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreE(source: PersistedLockState) = source.readSystemInfo()
