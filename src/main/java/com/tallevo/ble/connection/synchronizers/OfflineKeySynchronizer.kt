/*
 * Brings a lock's handshake key slots in line with the offline-key changes that the remote
 * repository reports for it. updateOfflineKeys fetches the lock record, sends a delete command for
 * each deleted key and reports every accepted delete back to the repository. It writes the created
 * keys only after all deletes have succeeded. A failure on a single key is logged and skipped, so
 * the remaining keys are still processed.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.util.Data

/**
 * @suppress
 */
class OfflineKeySynchronizer(private val lockConnection: Connection) {
    /**
     * Each key is converted from hex and written into its own slot, then reported as "loaded"; a
     * failing key is logged and the loop moves on to the next.
     */
    private suspend fun writeCreatedKeysToLock(
        offlineKeyPendingWriteList: List<OfflineKey>,
        lockId: String
    ) {
        offlineKeyPendingWriteList.forEach { key ->
            val keyBytes = Data.hexToBytes(key.key)
            try {
                // getOrThrow turns a failed send into an exception, so "loaded" is reported only
                // after the lock has accepted the write.
                lockConnection.send(Command.WriteHandshakeKey(keyBytes, key.slot)).getOrThrow()
                August.remoteRepo.putDidUpdateOfflineKeyAndWait(
                    lockId,
                    action = "loaded",
                    key
                )
            } catch (e: Exception) {
                Log.d("LockConnection", "Skipping handshake sync write: ${e.message}")
            }
        }
    }

    suspend fun updateOfflineKeys() {
        Log.d("LockConnection", "updateOfflineKeys")

        // Without a lock id nothing can be fetched, so the sync ends quietly.
        val lockId = lockConnection.lock.id ?: return
        val lockResult = August.remoteRepo.lock(lockId)
        if (lockResult is AuResult.Failure) {
            Log.e("OfflineKeySynchronizer", "Failed to retrieve lock")
            return
        }
        if (lockResult is AuResult.Success) {
            val lock = lockResult.value
            // Missing offline-key lists count as empty, so a lock with none deletes and writes
            // nothing.
            val keysToBeCreated = lock.offlineKeys?.created ?: listOf()
            val deletedOfflineKeys = lock.offlineKeys?.deleted?.toMutableList() ?: mutableListOf()

            Log.d(
                "LockConnection",
                "deleted:${deletedOfflineKeys.size} created:${keysToBeCreated.size}"
            )

            // Iterate over a snapshot so synced keys can be removed from the pending list
            val iterator = deletedOfflineKeys.toList().iterator()
            for (it in iterator) {
                try {
                    lockConnection.send(Command.DeleteHandshakeKey(it.slot)).getOrThrow()
                    August.remoteRepo.putDidUpdateOfflineKeyAndWait(
                        lockId,
                        action = "deleted",
                        it
                    )
                    // Only successful deletes are removed, so failed ones stay in the list that
                    // the check below reads.
                    deletedOfflineKeys.remove(it)
                } catch (error: Exception) {
                    Log.d(
                        "LockConnection",
                        "Skipping handshake sync delete for slot ${it.slot}: ${error.message}"
                    )
                }
            }

            // For example, 3 deletes with 1 failure leave 1 pending, so no created key is written.
            if (deletedOfflineKeys.isEmpty()) {
                writeCreatedKeysToLock(keysToBeCreated, lockId)
            } else {
                Log.d(
                    "LockConnection",
                    "Skipping handshake sync write: pending delete keys have not yet been synced."
                )
            }
        }
    }
}
