/*
 * Suspends and forwards to connect on the given lock, returning its result unchanged.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceA(source: PersistedStateCompositedHaloKeypadLock) = source.connect()
