package handshake

import app.handshake.SyncState

/** Syncs the stored access codes of the kit's locks with the cloud's list for this client. */
interface SyncCallback {
    suspend fun syncAccessCodes(): Result<SyncState>
}
