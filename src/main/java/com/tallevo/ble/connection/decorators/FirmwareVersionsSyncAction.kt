/*
 * Wraps syncFirmwareVersions as a no-argument suspend action bound to the receiving daemon.
 */
package com.tallevo.ble.connection.decorators

private fun LockSyncDaemon.firmwareVersionsSyncAction(): suspend () -> Unit = ::syncFirmwareVersions
