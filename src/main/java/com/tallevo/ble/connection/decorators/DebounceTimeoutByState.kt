/*
 * Maps a sync state to a debounce delay: 500 for Idle, 0 for every other state.
 */
package com.tallevo.ble.connection.decorators

private val debounceTimeoutByState = { state: SyncState ->
    when (state) {
        SyncState.Idle -> 500L
        else -> 0L
    }
}
