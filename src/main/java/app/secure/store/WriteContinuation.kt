/*
 * Calls clear on the card channel and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.BleCardChannel

internal suspend fun writeContinuation(session: BleCardChannel): Any? = session.clear()
