/*
 * Suspends on the sender's status fetch and returns its untyped result.
 */
package app.secure.store

import app.ble.lock.WriteCommandSender

internal suspend fun statusContinuation(sender: WriteCommandSender): Any? = sender.fetchStatus()
