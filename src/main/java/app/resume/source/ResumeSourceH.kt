/*
 * Suspends and forwards to setAsAuthenticated on the given lock, returning its result.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceH(source: PersistedStateCompositedHaloKeypadLock) = source.setAsAuthenticated()
