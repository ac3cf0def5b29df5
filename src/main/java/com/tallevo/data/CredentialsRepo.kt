package com.tallevo.data

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.model.Lock
import com.tallevo.model.User
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.tallevo.network.AuResult
import com.tallevo.network.AugustRESTClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CredentialsRepo(private val client: AugustRESTClient) {

    /**
     * Retrieve all the credentials associated with a lock.
     */
    suspend fun getCredentials(lockId: String, type: Credential.Type? = null): AuResult<CredentialsMap> {
        Log.d(TAG, "Getting credentials (lockId=$lockId, type=$type")
        return withContext(Dispatchers.IO) { client.getCredentials(lockId, type) }
    }

    /**
     * Creates an unverified credential for the `.pin` type and returns the newly created credential.
     */
    suspend fun createUnverifiedUserPinTypeCredential(
        user: User,
        lock: Lock
    ): AuResult<Credential> {
        Log.d(TAG, "Creating an unverified user ${user.fullName()} for $lock.")
        return withContext(Dispatchers.IO) { client.createUnverifiedUserPinTypeCredential(user, lock) }
    }

    /**
     * Delete a credential on the server.
     */
    suspend fun deleteCredentialStateForLock(lock: Lock, credential: Credential): AuResult<CredentialsMap> {
        return setCredentialStateForLock(lock, credential, StateCommand.DELETE)
    }

    /**
     * Disable a credential on the server.
     */
    suspend fun disableCredentialStateForLock(lock: Lock, credential: Credential): AuResult<CredentialsMap> {
        return setCredentialStateForLock(lock, credential, StateCommand.DISABLE)
    }

    /**
     * Enable a credential on the server.
     */
    suspend fun enableCredentialStateForLock(lock: Lock, credential: Credential): AuResult<CredentialsMap> {
        return setCredentialStateForLock(lock, credential, StateCommand.ENABLE)
    }

    /**
     * Calls server to generate a credential for the passed in lock.
     */
    suspend fun generateCredential(
        lockId: String,
        userId: String,
        type: Credential.Type
    ): AuResult<Credential> {
        Log.d(TAG, "Generating credential for lock with ID: $lockId.")
        return withContext(Dispatchers.IO) { client.generateCredentialForLock(lockId, userId, type) }
    }

    /**
     * Retrieve all EntryCodes associated with a lock
     * Convenience method for retrieving all credentials with type Pin
     */
    suspend fun getEntryCodes(
        lockId: String
    ): AuResult<CredentialsMap> {
        // Entry codes are the credentials of type Pin, and the result is filtered through
        // getCredentials.
        return getCredentials(lockId, Credential.Type.Pin)
    }

    /**
     * Get the users given user id for all locks in the given house.
     */
    suspend fun getHouseLocksWithCredentialsForUser(houseID: String, userID: String): AuResult<List<Lock>> {
        Log.d(TAG, "Getting locks for house ID: $houseID with credentials for user ID: $userID")
        val houseUpdate = mutableListOf<Lock>()

        Log.d(TAG, "Getting house for house ID: $houseID from server.")
        // A failure to load the house is returned as is, and no credentials are requested.
        when (val result = August.remoteRepo.house(houseID)) {
            is AuResult.Failure -> return result
            is AuResult.Success -> {
                val house = result.value
                val locks = house.locks

                val lockUser = house.user(userID)
                Log.d(TAG, "Successfully retrieved house: $house from server. Mapping credentials to lock user: $lockUser")

                // for each lock in the house update its users with credential.
                locks?.forEach {
                    Log.d(TAG, "Mapping ${it.entryCodes.size} credentials to $lockUser")
                    // Each lock gets its own credentials request, and a failure for one lock does
                    // not stop the others.
                    houseUpdate.add(mapCredentialsToLockUser(it, userID = userID))
                }

                Log.d(TAG, "Successfully mapped")
                return AuResult.Success(houseUpdate)
            }
        }
    }

    /**
     * Sends the commit for the given state command.
     */
    suspend fun loadCommitCredential(
        lock: Lock,
        credential: Credential,
        stateCommand: StateCommand
    ): AuResult<CredentialsMap> {
        Log.d(TAG, "Sending ${StateCommand.LOAD} Commit for credential: $credential.")
        // Load Commit for the given pin.
        return setCredentialStateForLockToServer(
            lock,
            credential,
            stateCommand,
            StateCommandAction.COMMIT
        )
    }

    /**
     * Set credential state for a given credential and lock to `.Load`.
     * @param lock used with credential in the commands
     * @param credential that we want to set state to `.Load`.
     */
    suspend fun loadCredentialStateForLock(lock: Lock, credential: Credential): AuResult<CredentialsMap> {
        return setCredentialStateForLock(lock, credential, StateCommand.LOAD)
    }

    /**
     * Sends the intent for the given state command.
     * @param lock to set credentials for.
     * @param credential that will be used to set the state (delete, update, load, disable)
     * @param stateCommand (delete, update, load, disable)
     */
    suspend fun loadIntentCredential(
        lock: Lock,
        credential: Credential,
        stateCommand: StateCommand
    ): AuResult<CredentialsMap> {
        Log.d(TAG, "Sending ${StateCommand.LOAD} intent for credential: $credential.")
        // Load Intent for the given pin.
        return setCredentialStateForLockToServer(
            lock,
            credential,
            stateCommand,
            StateCommandAction.INTENT
        )
    }

    /**
     * Maps the lock's entry codes onto its users by user id.
     */
    fun mapCredentialsToLockUsers(lock: Lock): Lock {
        val credentials = mutableMapOf<String, Credential>()

        // Credentials are keyed by user id, so when one user has credentials in more than one
        // group, the last one iterated replaces the earlier ones.
        lock.entryCodes.values.forEach {
            it.forEach { credential -> credentials[credential.userId] = credential }
        }

        lock.users?.forEach { lockUser ->
            lockUser.id?.let {
                // Every user with an id is assigned, so a user with no matching credential has
                // entryCode set to null. The lock passed in is changed in place and then returned.
                lockUser.entryCode = credentials[it]
            }
        }

        return lock
    }

    /**
     * Retrieve credential for user and map to lockuser.
     */
    private suspend fun mapCredentialsToLockUser(lock: Lock, userID: String): Lock {
        // A lock without an id cannot be queried, so it is returned unchanged and its users keep
        // their current entry codes.
        val lockId = lock.id ?: return lock

        // map is used only for its side effect on each user, and the list it builds is discarded.
        // A credentials request is made once for each user whose id matches, inside this loop.
        lock.users?.map { lockUser ->
            if (lockUser.id == userID) {
                Log.d(TAG, "Getting credentials for $lock to map to $lockUser")

                // A failure is only logged, so the lock is still returned and the house result
                // stays a success for this lock.
                when (val credentialsResult = getCredentials(lockId)) {
                    is AuResult.Failure -> Log.e(
                        TAG,
                        "Failure retrieved credentials for $lock ${credentialsResult.error}"
                    )
                    is AuResult.Success -> {
                        Log.d(TAG, "Successfully retrieved credentials for $lock")

                        val credentialsMap = credentialsResult.value
                        // Every state group is searched. When several credentials belong to the
                        // user, the last one iterated wins, and if none match, the user's existing
                        // entry code is left as it is.
                        for ((credentialState, credentials) in credentialsMap) {

                            Log.d(
                                TAG,
                                "Searching through ${credentials?.size ?: 0} $credentialState credentials for $lockUser"
                            )

                            // Credential lists in the map may be null, and a null list is skipped.
                            if (credentials != null) {
                                for (credential in credentials) {
                                    if (credential.userId == userID) {
                                        Log.d(TAG, "Found $credential associated with $lockUser")
                                        lockUser.entryCode = credential
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return lock
    }

    /**
     * Sends intent and then commit to the server.
     */
    internal suspend fun setCredentialStateForLock(
        lock: Lock,
        credential: Credential,
        stateCommand: StateCommand
    ): AuResult<CredentialsMap> {
        // The intent is always sent first, and the commit only after the intent succeeds. If the
        // intent fails, its failure is returned and no commit goes out.
        Log.d(TAG, "Sending ${stateCommand.value} intent for credential: $credential.")
        val intentResult =
            setCredentialStateForLockToServer(
                lock,
                credential,
                stateCommand,
                StateCommandAction.INTENT
            )

        when (intentResult) {
            is AuResult.Failure -> {
                Log.e(TAG, "Failed to send ${stateCommand.value} intent for credential: $credential.")
                return intentResult
            }
            is AuResult.Success -> {
                Log.d(
                    TAG,
                    "Successfully sent load intent for credential: $credential. Sending load commit."
                )

                // Load Commit for the given pin.
                val commitResult =
                    setCredentialStateForLockToServer(
                        lock,
                        credential,
                        stateCommand,
                        StateCommandAction.COMMIT
                    )

                when (commitResult) {
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Failed to send ${stateCommand.value} commit for credential: $credential."
                        )
                        return commitResult
                    }
                    is AuResult.Success -> {
                        Log.d(
                            TAG,
                            "Successfully sent ${stateCommand.value} commit for credential: $credential."
                        )
                        return commitResult
                    }
                }
            }
        }
    }

    /**
     * Sends the given state command and action for a credential to the server.
     * @param lock to set credentials for.
     * @param credential that will be used to set the state (delete, update, load, disable)
     * @param stateCommand (delete, update, load, disable)
     * @param stateCommandAction intent or commit
     */
    suspend fun setCredentialStateForLockToServer(
        lock: Lock,
        credential: Credential,
        stateCommand: StateCommand,
        stateCommandAction: StateCommandAction
    ): AuResult<CredentialsMap> {
        Log.d(TAG, "Setting $credential to $stateCommand|$stateCommandAction for $lock.")
        // The client call runs on the IO dispatcher, so suspending callers on the main thread are
        // not blocked.
        return withContext(Dispatchers.IO) {
            client.updateCredentialState(
                lock,
                credential,
                stateCommand,
                stateCommandAction
            )
        }
    }

    /**
     * Set credential state for a given credential and lock to `.Update`.
     * @param lock used with credential in the commands
     * @param credential that we want to set state to `.Update`.
     */
    suspend fun updateCredentialStateForLock(lock: Lock, credential: Credential): AuResult<CredentialsMap> {
        return setCredentialStateForLock(lock, credential, StateCommand.UPDATE)
    }

    private companion object {
        private val TAG = CredentialsRepo::class.java.simpleName
    }
}
