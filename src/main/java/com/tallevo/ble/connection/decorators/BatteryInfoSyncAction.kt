/*
 * Wraps syncBatteryInfo as a no-argument suspend action bound to the receiving daemon.
 */
package com.tallevo.ble.connection.decorators

private fun LockSyncDaemon.batteryInfoSyncAction(): suspend () -> Unit = ::syncBatteryInfo
