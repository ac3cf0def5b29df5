/*
 * Suspends and returns whatever readSystemSetting yields on the given lock.
 */
package app.resume.source

import app.lock.state.PersistedStateCompositedHaloKeypadLock

suspend fun resumeSourceF(source: PersistedStateCompositedHaloKeypadLock) = source.readSystemSetting()
