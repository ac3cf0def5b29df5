/*
 * Suspends on the reader's system-state read and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.SystemStateReader

internal suspend fun readAttributeContinuation(reader: SystemStateReader): Any? = reader.readSystemState()
