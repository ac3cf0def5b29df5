/*
 * Suspends and calls solveChallenge on the given lock with a null argument.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceI(source: PersistedStateCompositedHaloKeypadLock) = source.solveChallenge(null)
