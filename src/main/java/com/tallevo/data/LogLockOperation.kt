/*
 * Logs a lock action locally, then forwards it to the client and returns the client's result
 * unchanged.
 */
package com.tallevo.data

import com.tallevo.Log
import com.tallevo.ble2.LockAction
import com.tallevo.model.Lock
import com.tallevo.network.AuResult

suspend fun RemoteDataRepo.logLockOperation(
    lockAction: LockAction,
    lock: Lock,
): AuResult<Boolean> {
    Log.d(RemoteDataRepo.TAG, "Logging $lockAction for $lock.")
    return client.logLockOperation(lock, lockAction)
}
