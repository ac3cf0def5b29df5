/*
 * Suspends and calls verifyChallengeAnswer on the given stored state with a null argument.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreJ(source: PersistedLockState) = source.verifyChallengeAnswer(null)
