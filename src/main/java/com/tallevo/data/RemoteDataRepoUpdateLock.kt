package com.tallevo.data

import com.tallevo.Log
import com.tallevo.model.Lock
import com.tallevo.network.AuResult
import com.google.gson.JsonObject

/**
 * Updates the lock on the server, then maps the rules and the entry codes
 * to the lock users of the returned lock.
 *
 * @param id The ID of the lock to update.
 * @param body The update payload.
 * @return An [AuResult] containing the result of the operation, either the updated [Lock] or an error.
 */
internal suspend fun RemoteDataRepo.updateLockOnServer(
    id: String,
    body: JsonObject
): AuResult<Lock> {
    Log.d(RemoteDataRepo.TAG, "Updating lock on server with ID: $id and body: $body.")
    val mutatedMap = client.updateLock(id, body)

    if (mutatedMap is AuResult.Success) {
        Log.d(RemoteDataRepo.TAG, "Successfully retrieved ${mutatedMap.value} from server. Mapping rules to lock users.")

        // Rules are mapped first; the entry-code mapping then runs on the lock that already
        // carries those rules.
        val wRules = PermissionsMutator(client).mapRulesToLockUsers(mutatedMap.value)

        Log.d(RemoteDataRepo.TAG, "Successfully mapped rules to lock users for $wRules. Mapping entry codes to lock users.")

        val finalResponse = CredentialsRepo(client).mapCredentialsToLockUsers(wRules)

        Log.d(RemoteDataRepo.TAG, "Successfully mapped entry codes to lock users.")

        return AuResult.Success(finalResponse)
    }

    Log.e(RemoteDataRepo.TAG, "Failed to update lock on server with ID: $id and body: $body.")
    // On failure the client's error result is returned unchanged and neither mapping runs.
    return mutatedMap
}
