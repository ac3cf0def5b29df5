/*
 * Suspend predicate that is true only when the sync state equals SyncState.Idle.
 */
package com.tallevo.ble.connection.decorators

internal val isIdleSyncState: suspend (SyncState) -> Boolean = { state -> state == SyncState.Idle }
