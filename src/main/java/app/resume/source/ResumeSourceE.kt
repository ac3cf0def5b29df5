/*
 * Suspends and returns whatever readSystemInfo yields on the given lock.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceE(source: PersistedStateCompositedHaloKeypadLock) = source.readSystemInfo()
