/*
 * Fetches one lock by id, then enriches it in two steps: it maps rules to the lock's users, then
 * fetches credentials, stores them as entryCodes and maps them to users. A failure at the fetch or
 * the credentials step is returned unchanged.
 */
package com.tallevo.data

import com.tallevo.Log
import com.tallevo.model.Lock
import com.tallevo.network.AuResult

suspend fun RemoteDataRepo.fetchLock(lockId: String): AuResult<Lock> {
    Log.d(RemoteDataRepo.TAG, "Retrieving lock from server with ID: $lockId")
    return when (val lockResult = client.getLock(lockId)) {
        is AuResult.Success -> {
            val lock = lockResult.value
            Log.d(RemoteDataRepo.TAG, "Successfully retrieved $lock from server. Mapping rules to lock users.")
            val lockWithUsers = PermissionsMutator(client).mapRulesToLockUsers(lock)
            Log.d(
                RemoteDataRepo.TAG,
                "Successfully mapped rules to lock users for $lockWithUsers. Mapping credentials to lock users."
            )
            val credentialsRepo = CredentialsRepo(client)
            // A credentials failure discards the already rule-mapped lock, so callers never
            // receive a partially enriched lock.
            when (val credentialsResult = credentialsRepo.getCredentials(lockId)) {
                is AuResult.Failure -> credentialsResult
                is AuResult.Success -> {
                    lockWithUsers.entryCodes = credentialsResult.value
                    val lockWithCredentials = credentialsRepo.mapCredentialsToLockUsers(lockWithUsers)
                    Log.d(RemoteDataRepo.TAG, "Successfully mapped credentials to lock users.")
                    AuResult.Success(lockWithCredentials)
                }
            }
        }
        is AuResult.Failure -> {
            // Logged as an error, and the original failure is passed through.
            Log.e(RemoteDataRepo.TAG, "Failed to retrieve lock from server with ID: $lockId.")
            lockResult
        }
    }
}
