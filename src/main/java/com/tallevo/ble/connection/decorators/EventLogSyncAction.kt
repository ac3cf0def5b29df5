/*
 * Wraps syncEventLog as a no-argument suspend action bound to the receiving daemon.
 */
package com.tallevo.ble.connection.decorators

private fun LockSyncDaemon.eventLogSyncAction(): suspend () -> Unit = ::syncEventLog
