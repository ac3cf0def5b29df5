/*
 * Runs the card channel's signature exchange with a null key and returns its result.
 */
package app.secure.store

import app.ble.lock.BleCardChannel

internal suspend fun disconnectContinuation(session: BleCardChannel): Any? = session.exchangeSignature(key = null)
