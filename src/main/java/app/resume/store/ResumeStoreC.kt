/*
 * Suspends and returns whatever getRandomChallenge yields on the given stored state.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreC(source: PersistedLockState) = source.getRandomChallenge()
