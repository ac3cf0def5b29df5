/*
 * Suspends and returns whatever readCert yields on the given stored state.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreD(source: PersistedLockState) = source.readCert()
