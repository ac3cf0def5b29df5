/*
 * Suspends and returns whatever readSystemState yields on the given lock.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceG(source: PersistedStateCompositedHaloKeypadLock) = source.readSystemState()
