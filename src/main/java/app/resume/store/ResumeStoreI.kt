/*
 * Suspends and calls solveChallenge on the given stored state with a null argument.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreI(source: PersistedLockState) = source.solveChallenge(null)
