/*
 * Wraps syncUnityHostLockInfo as a no-argument suspend action bound to the receiving daemon.
 */
package com.tallevo.ble.connection.decorators

private fun LockSyncDaemon.unityHostLockInfoSyncAction(): suspend () -> Unit = ::syncUnityHostLockInfo
