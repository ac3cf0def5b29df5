/*
 * Starts the card channel's challenge exchange with a null key and returns its result.
 */
package app.secure.store

import app.ble.lock.BleCardChannel

internal suspend fun connectContinuation(session: BleCardChannel): Any? = session.exchangeChallenge(key = null)
