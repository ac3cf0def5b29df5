/*
 * Wraps syncOfflineKeys as a no-argument suspend action bound to the receiving daemon.
 */
package com.tallevo.ble.connection.decorators

private fun LockSyncDaemon.offlineKeysSyncAction(): suspend () -> Unit = ::syncOfflineKeys
