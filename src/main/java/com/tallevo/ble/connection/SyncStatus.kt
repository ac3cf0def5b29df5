/*
 * Outcome of an RTC sync: whether the clock was set, and its resulting seconds value.
 */
package com.tallevo.ble.connection

data class SyncStatus(val updated: Boolean, val latestValueSeconds: Long)
