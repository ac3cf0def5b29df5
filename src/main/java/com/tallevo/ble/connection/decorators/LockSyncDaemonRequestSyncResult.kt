package com.tallevo.ble.connection.decorators

// Passes the sync outcome through unchanged
private suspend fun requestSyncResult(isSynced: Boolean): Boolean {
    return isSynced
}
