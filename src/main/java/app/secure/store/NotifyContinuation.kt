/*
 * Suspends on the sender's command send and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.BleCommandSender

internal suspend fun notifyContinuation(sender: BleCommandSender): Any? = sender.sendCommand()
