/*
 * Suspends and forwards to disconnect on the given lock, returning its result unchanged.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceB(source: PersistedStateCompositedHaloKeypadLock) = source.disconnect()
