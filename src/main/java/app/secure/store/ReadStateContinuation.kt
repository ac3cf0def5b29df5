/*
 * Suspends on the reader's system-settings read and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.SystemSettingReader

internal suspend fun readStateContinuation(reader: SystemSettingReader): Any? = reader.readSystemSettings()
