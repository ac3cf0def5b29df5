/*
 * Keeps PIN credentials on a connected lock and the server's credential records for that lock in
 * step. Each public operation first sends commands over the connection, then records a
 * StateCommand on the server and returns the server's fresh credential list grouped by state. Most
 * paths end in updateCredentialState, which checks PIN length against the lock's capabilities,
 * pushes or deletes on the lock, and only then calls the server. sync reads every server
 * credential for the lock, applies each pending state to the lock, and sorts the outcomes into
 * synced and not-synced maps. The lock id must be non-null on every path that reaches the lock or
 * the server.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.data.CredentialsRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.User
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.schedule.ScheduleType
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.util.deepIsEmpty

/**
 * All lock commands go through the given connection, and its lock supplies the id used for every
 * server call.
 */
class CredentialsSynchronizer(private val mLockConnection: Connection) {

    /**
     * The repository is taken from August once, when the object is built, and every operation
     * reuses it.
     */
    private val mCredentialsRepo: CredentialsRepo = August.getCredentialsRepo()

    suspend fun create(user: User): AuResult<Map<Credential.State, List<Credential>>> {
        // The id is required even on the unverified-user branch, which passes the whole lock to
        // the repository instead of the id.
        val id = mLockConnection.lock.id
            ?: return AuResult.Failure(Error("Lock ID required to create entry code"))

        Log.d(TAG, "Generating entry code for lock")

        // Either branch ends in load, so the caller gets load's result. A failed load means the
        // credential exists on the server but was not pushed to the lock.
        if (user.id == null) {
            when (val result = mCredentialsRepo.createUnverifiedUserPinTypeCredential(user, mLockConnection.lock)) {
                is AuResult.Success -> {
                    Log.d(TAG, "Successfully created unverified user for credential")
                    return load(result.value)
                }
                is AuResult.Failure -> {
                    Log.e(TAG, "Unable to create unverified user for credential")
                    return result
                }
            }
        } else {
            // This branch runs only when user.id was non-null at the check above.
            when (val result = mCredentialsRepo.generateCredential(id, user.id!!, Credential.Type.Pin)) {
                is AuResult.Success -> {
                    Log.d(TAG, "Successfully generated entry code")
                    return load(result.value)
                }
                is AuResult.Failure -> {
                    Log.e(TAG, "Unable to generate credential")
                    return result
                }
            }
        }
    }

    /**
     * These four wrappers differ only in the StateCommand. Disable, enable and load push the
     * credential (set, optional schedule, commit), while delete sends DeleteCredential.
     */
    suspend fun disable(credential: Credential): AuResult<Map<Credential.State, List<Credential>>> {
        return updateCredentialState(credential, StateCommand.DISABLE)
    }

    suspend fun enable(entryCode: Credential): AuResult<Map<Credential.State, List<Credential>>> {
        return updateCredentialState(entryCode, StateCommand.ENABLE)
    }

    suspend fun delete(credential: Credential): AuResult<Map<Credential.State, List<Credential>>> {
        return updateCredentialState(credential, StateCommand.DELETE)
    }

    suspend fun load(credential: Credential): AuResult<Map<Credential.State, List<Credential>>> {
        return updateCredentialState(credential, StateCommand.LOAD)
    }

    /**
     * Picks a replacement strategy from the lock capabilities. Atomic support false or null means
     * delete the loaded credential in the same slot, then load the new one. Atomic with entry-code
     * slots means one UPDATE push. Atomic without slots means first sending SetCredential for the
     * old credential, then the UPDATE push.
     */
    suspend fun update(credential: Credential): AuResult<Map<Credential.State, List<Credential>>> {
        val id = mLockConnection.lock.id
        if (id == null) {
            Log.e(TAG, "Lock Id For the Lock is null")
            return AuResult.Failure(Error("Lock Id For the Lock is null"))
        }
        // A missing capabilities response fails the update before any command reaches the lock.
        val response = LockCapabilitiesUtil.getLockCapabilities(CapabilitiesInput(null, id))
        if (response == null) {
            Log.e(TAG, "No Lock Capabilities response")
            return AuResult.Failure(Error("No Lock Capabilities response"))
        }
        // Every getOrThrow below throws on a Failure, and this catch turns it into a Failure
        // result. The inner returns leave the function directly.
        return try {
            return when (response.supportsAtomicPins) {
                false, null -> {
                    val oldCredential = oldCredentials(id, credential)
                    if (oldCredential != null) {
                        // The result returned here is the load's. The load of the new credential
                        // runs only after the delete of the old one succeeds.
                        val result = updateCredentialNonAtomicPin(oldCredential, credential)
                        // A failed delete or load makes getOrThrow throw, so the catch returns
                        // that failure. Otherwise the server is told UPDATE for the new
                        // credential.
                        if (result.getOrThrow() != null) {
                            return getSynchronizedCredentialMap(credential, StateCommand.UPDATE)
                        }
                    }
                    // Reached when no loaded credential shares the slot. load already reports LOAD
                    // to the server, so the server is called again to record UPDATE.
                    load(credential).getOrThrow()
                    return getSynchronizedCredentialMap(credential, StateCommand.UPDATE)
                }
                true -> {
                    return if (response.entryCodeSlots == true) {
                        updateCredentialState(credential, StateCommand.UPDATE)
                    } else {
                        // A failure sending the old credential throws, so the new credential is
                        // never pushed.
                        val oldCredential = oldCredentials(id, credential)
                        oldCredential?.let {
                            mLockConnection.send(Command.SetCredential(it)).getOrThrow()
                        }
                        updateCredentialState(credential, StateCommand.UPDATE)
                    }
                }
            }
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
    }

    suspend fun sync(): AuResult<Map<Credential.State, List<Credential>>> {
        val lockId = mLockConnection.lock.id
        if (lockId == null) {
            Log.e(TAG, "Lock ID required to sync credentials")
            return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode
                        .CREDENTIAL_SYNC_LOCK_ID_UNKNOWN,
                    "Lock ID required to sync credentials"
                )
            )
        }

        // A server read failure is wrapped with CREDENTIAL_SYNC_LOAD_CREDENTIALS_FAILED, keeping
        // the original error as the cause.
        val existingCredentials = when (val credentials = mCredentialsRepo.getCredentials(lockId)) {
            is AuResult.Success -> credentials.value
            is AuResult.Failure -> {
                val message = "Unable to retrieve credentials from server for lock $lockId"
                Log.e(TAG, message, credentials.error)
                return AuResult.Failure(
                    AugustInternalOperationException(
                        AugustInternalOperationException.InternalOperationErrorCode
                            .CREDENTIAL_SYNC_LOAD_CREDENTIALS_FAILED,
                        message,
                        credentials.error
                    )
                )
            }
        }

        val (synced, notSynced) = syncCredentialsInternal(existingCredentials)

        // Empty not-synced lists are skipped in the log, because every state key is present in
        // both maps.
        if (Log.enabled) {
            synced.forEach { Log.i(TAG, "Updated: ${it.key}=${it.value}") }
            notSynced.forEach { if (it.value.isNotEmpty()) Log.e(TAG, "Not Synced: ${it.key}=${it.value}") }
        }

        // Check to see if every array within every key in not synced is empty. Denotes a condition where all entry
        // codes were synced properly.
        return if (notSynced.deepIsEmpty()) {
            Log.i(TAG, "Credentials Sync Successful")
            AuResult.Success(synced)
        } else {
            Log.e(TAG, "Failed to sync credentials")
            // One or more unsynced credentials discards the synced map, and a single error is
            // returned. Which credentials failed appears only in the log above.
            AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode
                        .CREDENTIAL_SYNC_FAILED,
                    "Failed to sync credentials"
                )
            )
        }
    }

    /**
     * Records the command on the server, then re-reads all credentials for the lock, so the result
     * reflects the server after the change. A failure of either call, or a null lock id, throws
     * inside the try and is returned as a Failure.
     */
    private suspend fun getSynchronizedCredentialMap(
        credential: Credential,
        stateCommand: StateCommand
    ): AuResult<Map<Credential.State, List<Credential>>> {
        return try {
            mCredentialsRepo.setCredentialStateForLock(mLockConnection.lock, credential, stateCommand).getOrThrow()
            val credentials = mCredentialsRepo.getCredentials(mLockConnection.lock.id!!).getOrThrow()

            Log.i(TAG, "Successfully updated the credential on the server [state=$stateCommand, " +
                "lockId=${mLockConnection.lock.id}]")
            return AuResult.Success(credentials)
        } catch (e: Exception) {
            Log.i(TAG, "Failed to updated the credential on the server [state=$stateCommand, " +
                "lockId=${mLockConnection.lock.id}]", e)
            return AuResult.Failure(e)
        }
    }

    /**
     * Returns the first LOADED credential of the same type whose slot matches the new one, or
     * null. Example: new slot 4 with loaded slots 2 and 4 returns the slot-4 entry. A failed
     * server read throws to the caller.
     */
    private suspend fun oldCredentials(lockId: String, newCredential: Credential): Credential? {
        val credentials =
            mCredentialsRepo.getCredentials(
                lockId,
                newCredential.type
            ).getOrThrow()
        credentials[Credential.State.LOADED]?.forEach {
            if (it.slot == newCredential.slot) {
                return it
            }
        }
        return null
    }

    /**
     * Pushes a credential onto the lock: sets it, sets its schedule if known, then commits it.
     */
    private suspend fun pushCredentialToLock(credential: Credential): AuResult<*> {
        // 1. Set the credential value
        Log.d(TAG, "Setting credential: $credential")
        // Each step returns on failure, so a rejected set sends neither schedule nor commit. The
        // commit result is returned unchanged.
        val setCredentialResult = mLockConnection.send(Command.SetCredential(credential))

        if (setCredentialResult is AuResult.Failure) {
            Log.e(TAG, "Unable to set credential: $credential")
            return setCredentialResult
        }

        Log.d(TAG, "Successfully set credential: $credential. Setting credential schedule.")

        // 2. Set the credential access schedule if schedule is known, else move to commit
        if (credential.accessSchedule.type == ScheduleType.Unknown) {
            Log.d(TAG, "Schedule not set for credential")
        } else {
            // A schedule is sent only when its type is not Unknown. Otherwise the credential goes
            // straight to commit.
            val setScheduleResult = mLockConnection.send(Command.SetCredentialSchedule(credential))

            if (setScheduleResult is AuResult.Failure) {
                Log.e(TAG, "Unable to set entry code schedule: ${credential.accessSchedule}")
                return setScheduleResult
            }

            Log.d(TAG, "Successfully set credential schedule: ${credential.accessSchedule}. Committing credential.")
        }
        // 3. Commit entry code
        val result = mLockConnection.send(Command.CommitCredential(credential))

        if (result is AuResult.Failure) {
            Log.e(TAG, "Unable to commit credential: $credential")
        } else {
            Log.d(TAG, "Successfully committed entry code to lock")
        }
        return result
    }

    /**
     * Walks the server credentials one at a time, so a failure for one credential does not stop
     * the rest. Loaded and updated successes are filed under LOADED, whatever their earlier state.
     * Deletes and untouched states stay under their own state. Example: {CREATED:[a],
     * DELETING:[b]} with a loaded and b's delete failing gives synced LOADED:[a] and notSynced
     * DELETING:[b].
     */
    private suspend fun syncCredentialsInternal(credentialsResult: Map<Credential.State, List<Credential>>):
        Pair<Map<Credential.State, List<Credential>>, Map<Credential.State, List<Credential>>> {
        val synced = mutableMapOf<Credential.State, MutableList<Credential>>()
        val notSynced = mutableMapOf<Credential.State, MutableList<Credential>>()

        // Every state gets an empty list in both maps, so getValue and the null-safe adds below
        // always find a list.
        Credential.State.values().forEach { synced[it] = ArrayList(0) }
        Credential.State.values().forEach { notSynced[it] = ArrayList(0) }

        credentialsResult.forEach { (state, credentials) ->
            when (state) {
                Credential.State.CREATED, Credential.State.ENABLING -> {
                    credentials.forEach { credential ->
                        val result = load(credential)
                        when (result) {
                            is AuResult.Success -> {
                                Log.v(TAG, "Loaded: state=$state, lockId=${mLockConnection.lock.id}")
                                // Load successful. Move credential to loaded state.
                                synced[Credential.State.LOADED]?.add(credential)
                            }
                            is AuResult.Failure -> {
                                Log.e(TAG, "Load Failed Due to , ${result.error}")
                                // Load failed. Keep credential as not synced under its state.
                                notSynced[state]?.add(credential)
                            }
                        }
                    }
                }
                Credential.State.UPDATING -> {
                    credentials.forEach { credential ->
                        val result = update(credential)
                        when (result) {
                            is AuResult.Success -> {
                                Log.d(TAG, "Updated: state=$state, lockId=${mLockConnection.lock.id}")
                                // Update successful. Move credential to loaded state.
                                synced[Credential.State.LOADED]?.add(credential)
                            }
                            is AuResult.Failure -> {
                                Log.e(TAG, "Updating Credential Failed: due to ${result.error}")
                                // Update failed. Keep credential as not synced under its state.
                                notSynced[state]?.add(credential)
                            }
                        }
                    }
                }
                Credential.State.DELETING -> {
                    credentials.forEach { credential ->
                        when (val result = delete(credential)) {
                            is AuResult.Success -> {
                                // Deleting successful. Record credential as synced under its state.
                                Log.v(TAG, "Deleted: state=$state, lockId=${mLockConnection.lock.id}")
                                synced.getValue(state).add(credential)
                            }
                            is AuResult.Failure -> {
                                val error = result.error
                                // Delete failed. Keep credential as not synced under its state.
                                Log.e(TAG, "Delete Failed: state=$state, lockId=${mLockConnection.lock.id}", error)
                                notSynced.getValue(state).add(credential)
                            }
                        }
                    }
                }
                else -> {
                    // Nothing to do for the remaining states. Keep credentials as synced under their states.
                    credentials.forEach { credential ->
                        Log.v(TAG, "Skipped: state=$state, lockId=${mLockConnection.lock.id}")
                        synced.getValue(state).add(credential)
                    }
                }
            }
        }
        return Pair(synced, notSynced)
    }

    /**
     * The new PIN is checked before the old credential is deleted, so a bad length leaves the lock
     * unchanged. runCatching reports any failure in this step as CREDENTIAL_PIN_LENGTH_INVALID,
     * including a failed capabilities lookup or a null lock id.
     */
    private suspend fun updateCredentialNonAtomicPin(
        oldCredential: Credential,
        newCredential: Credential
    ): AuResult<Map<Credential.State, List<Credential>>> {
        runCatching {
            validatePinLength(newCredential, mLockConnection.lock.id!!).getOrThrow()
        }.onFailure {
            return AuResult.Failure(AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.CREDENTIAL_PIN_LENGTH_INVALID,
                "PIN length invalid."
            ))
        }

        // The new credential is loaded only after the delete succeeds. A delete failure is
        // rewrapped in a plain Error carrying the original message.
        return delete(oldCredential).let {
            when (it) {
                is AuResult.Success -> load(newCredential)
                is AuResult.Failure -> AuResult.Failure(Error("Error Updating Credential for Non Atomic Pin due to ${it.error}"))
            }
        }
    }

    /**
     * The lock is changed first, and the server state is recorded only after the lock command
     * succeeds. Any other StateCommand throws IllegalArgumentException, which the catch returns as
     * a Failure.
     */
    private suspend fun updateCredentialState(
        credential: Credential,
        stateCommand: StateCommand
    ): AuResult<Map<Credential.State, List<Credential>>> {
        Log.d(TAG, "Updating Credential State [state=$stateCommand, " +
            "[state=$stateCommand, lockId=${mLockConnection.lock.id}]")

        return try {
            validatePinLength(credential, mLockConnection.lock.id!!).getOrThrow()
            return when (stateCommand) {
                StateCommand.LOAD, StateCommand.UPDATE, StateCommand.ENABLE, StateCommand.DISABLE -> {
                    pushCredentialToLock(credential)
                }
                StateCommand.DELETE -> mLockConnection.send(Command.DeleteCredential(credential))
                else -> throw IllegalArgumentException(
                    "State Command $stateCommand is not a supported option here."
                )
            }.getOrThrow().let {
                // The lock command's success value is ignored. Only whether it succeeded decides
                // whether the server is updated.
                getSynchronizedCredentialMap(credential, stateCommand)
            }
        } catch (e: Exception) {
            Log.i(TAG, "Failed to update the credential on the lock [state=$stateCommand, " +
                "lockId=${mLockConnection.lock.id}]", e)
            AuResult.Failure(e)
        }
    }

    /**
     * Bounds come from the lock capabilities, falling back to 3 and 8 when the response or a field
     * is null, and both ends are inclusive. Only Pin-type credentials with a non-null pin are
     * checked. Example: pin "12" with the fallback bounds has length 2, below 3, and fails, while
     * "123456" passes.
     */
    private suspend fun validatePinLength(credential: Credential, lockId: String): AuResult<Unit> {
        val response = LockCapabilitiesUtil.getLockCapabilities(
            CapabilitiesInput(null, lockId)
        )

        val pinLengthMax = response?.pinLengthMax ?: 8
        val pinLengthMin = response?.pinLengthMin ?: 3

        if (credential.type == Credential.Type.Pin && credential.pin != null) {
            val pinLength = credential.pin?.length ?: 0
            if ((pinLength > pinLengthMax) || (pinLength < pinLengthMin)) {
                Log.e(TAG, "PIN length invalid. Length must be between 3 and 8 digits.")
                return AuResult.Failure(AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.CREDENTIAL_PIN_LENGTH_INVALID,
                    "PIN length invalid. Length must be between 3 and 8 digits."
                ))
            }
        }
        return AuResult.Success(Unit)
    }

    private companion object {
        /**
         * The simple class name tags every log line from this class.
         */
        private val TAG = CredentialsSynchronizer::class.java.simpleName
    }
}
