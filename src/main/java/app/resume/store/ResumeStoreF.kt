/*
 * Suspends and returns whatever readSystemSetting yields on the given stored state.
 */
package app.resume.store

import app.lock7.PersistedLockState

suspend fun resumeStoreF(source: PersistedLockState) = source.readSystemSetting()
