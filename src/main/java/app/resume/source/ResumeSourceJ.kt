/*
 * Suspends and calls verifyChallengeAnswer on the given lock with a null argument.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceJ(source: PersistedStateCompositedHaloKeypadLock) = source.verifyChallengeAnswer(null)
