/*
 * Suspends and returns whatever getRandomChallenge yields on the given lock.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceC(source: PersistedStateCompositedHaloKeypadLock) = source.getRandomChallenge()
