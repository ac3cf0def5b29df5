/*
 * Reaches a lock through the remote repository. One helper reuses or opens a lock connection and
 * reports the outcome as an AuResult, and the other fetches capabilities and lets errors propagate
 * to the caller.
 */
package com.tallevo.util

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.data.RemoteDataRepo
import com.tallevo.model.Lock
import com.tallevo.model.data.lock.LockCapabilitiesModel
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import androidx.annotation.Keep

internal object LockUtil {

    val remoteDataRepo: RemoteDataRepo = August.remoteRepo

    private val TAG = LockUtil::class.java.name

    /**
     * Returns [existingLockConnection] if it is connected; otherwise fetches the lock and
     * opens a new connection to it.
     */
    suspend fun connectToLock(
        lockID: String,
        existingLockConnection: LockConnection?,
    ): AuResult<LockConnection> {
        return try {
            // An existing connection is returned as is only while connected, and a null or
            // disconnected one is replaced by a fresh connection rather than reopened.
            if (existingLockConnection != null && existingLockConnection.isConnected) {
                AuResult.Success(existingLockConnection)
            } else {
                val lock: Lock? = remoteDataRepo.lock(lockID).getOrElse()
                if (lock == null) {
                    AuResult.Failure(Error("Error: Lock Object is Null for LockID ${lockID}"))
                } else {
                    val lockConnection = LockConnection(lock)
                    // An open failure throws here and is turned into a Failure by the catch below,
                    // so callers never see the exception.
                    lockConnection.open().getOrThrow()
                    AuResult.Success(lockConnection)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error Opening Lock Connection due to $e")
            AuResult.Failure(e)
        }
    }

    /**
     * Kept through code shrinking, and unlike connectToLock, failures from getOrThrow reach the
     * caller.
     */
    @Keep
    suspend fun getLockCapabilities(lockID: String): LockCapabilitiesModel {
        return remoteDataRepo.getLockCapabilitiesFromLockId(lockID).getOrThrow()
    }
}
