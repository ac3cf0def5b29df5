/*
 * Suspends and returns whatever readCert yields on the given lock.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceD(source: PersistedStateCompositedHaloKeypadLock) = source.readCert()
