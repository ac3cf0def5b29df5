/*
 * Registers and deletes fingerprint credentials for one lock by alternating credentials-repository
 * calls with commands sent over the lock's connection. Each step ends by passing a
 * FingerPrintRegistrationState to one of two handler methods, and that handler chooses the next
 * step. A whole flow therefore runs as one nested chain of suspend calls, and the last step's
 * result travels back up to the first caller. Registration goes: generate, load intent, clear
 * slot, set, schedule, commit, load commit. Deletion goes: fetch the loaded credential, delete
 * intent, clear slot, delete commit. A flow starts when InitFingerPrintRegistration is passed to
 * the matching handler; any failure stops the chain, and cancellation is rethrown.
 */
package com.tallevo.data.fingerPrint

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.data.CredentialsRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.error.AugustInternalOperationException.InternalOperationErrorCode
import com.tallevo.model.Lock
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.network.AuResult
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The constructor inputs are shared by every step. mLock's id scopes the repository filters, and
 * mUserID is the owner that picked credentials must match. mLockConnection must report isConnected
 * before any lock command is sent, and mCoroutineDispatcher is the context each handler switches
 * onto.
 */
class Register400FingerPrintManager(
    private val mLock: Lock,
    private val mCredentialsRepo: CredentialsRepo,
    private val mUserID: String,
    private val mLockConnection: LockConnection,
    private val mCoroutineDispatcher: CoroutineDispatcher,
) : FingerPrintCredentialsCreator {
    /**
     * Last network step of deletion. It commits the DELETE state for the credential and, on
     * success, passes the same input credential on as DeleteLoadCommitSuccess, which the deletion
     * handler turns into the final AuResult.Success.
     */
    override suspend fun deleteCommitForFingerPrint(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Delete Commit Credentials For Lock Api call Started")
        when (
            val response =
                mCredentialsRepo.loadCommitCredential(
                    this.mLock,
                    credential,
                    StateCommand.DELETE,
                )
        ) {
            is AuResult.Success -> {
                Log.d(
                    TAG,
                    "Execute Delete Commit Credentials For Lock Api call Success due to ${response.value}",
                )
                // Success here does not depend on what the DELETING list holds: the credential
                // handed on is the one passed in, not one taken from the response.
                val data =
                    (response.value as Map<*, *>)[Credential.State.DELETING] as List<Credential>?
                data?.filter { cred -> cred.lockId == mLock.id && cred.type == Credential.Type.Fingerprint && cred.userId == mUserID }
                return deleteFingerPrintCredentialsHandler(
                    FingerPrintRegistrationState.DeleteLoadCommitSuccess(
                        credential,
                    ),
                )
            }
            is AuResult.Failure -> {
                Log.e(
                    TAG,
                    "Execute Delete Commit Credentials For Lock Api call Failed due to ${response.error}",
                )
                // Wrapped directly with DELETE_LOAD_COMMIT_FAILED, keeping the repository error as
                // cause. errorHandler has no case for this code and would turn it into
                // UNSUPPORTED_COMMAND.
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.DELETE_LOAD_COMMIT_FAILED,
                        "${response.error}" + "for Lock ${mLock.id}",
                        response.error,
                    ),
                )
            }
        }
    }

    // Intent Call is required to Fetch Credential Details
    override suspend fun deleteIntentForFingerPrint(credential: Credential): AuResult<Credential> {
        // Holds the credential picked from the response, so the hand-off to the next deletion step
        // can happen after the when block.
        var mLockCredential: Credential? = null
        Log.d(TAG, "Execute Delete Intent Credentials For Lock Api call Started")
        when (
            val response =
                mCredentialsRepo.loadIntentCredential(
                    this.mLock,
                    credential,
                    StateCommand.DELETE,
                )
        ) {
            is AuResult.Success -> {
                Log.d(
                    TAG,
                    "Execute Delete Intent Credentials For Lock Api call Success due to ${response.value}",
                )
                // From the DELETING list, the first credential for this lock, of type Fingerprint
                // and owned by mUserID, is taken. A missing key, an empty list or no match all
                // land in the run block. The server's credential replaces the one passed in for
                // the following steps.
                val data =
                    (response.value as Map<*, *>)[Credential.State.DELETING] as List<Credential>?
                data?.filter { cred ->
                    cred.lockId == mLock.id && cred.type == Credential.Type.Fingerprint && cred.userId == mUserID
                }?.firstOrNull()?.let { credentials ->
                    mLockCredential = credentials
                } ?: run {
                    Log.e(
                        TAG,
                        "Execute Delete Intent Credentials For Lock Api call Failed due to empty credential ${response.value}",
                    )
                    return AuResult.Failure(
                        AugustInternalOperationException(
                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                            "Credential Creation failed because Credential from response is null for lock $mLock",
                        ),
                    )
                }
            }
            is AuResult.Failure -> {
                Log.e(
                    TAG,
                    "Execute Delete Intent Credentials For Lock Api call Failed due to ${response.error}",
                )
                // errorHandler wraps this code with the repository error as cause and the lock id
                // in the message.
                return errorHandler(response.error, InternalOperationErrorCode.DELETE_LOAD_INTENT_FAILED)
            }
        }

        // Only the success branch reaches this point, and it either stored a match or already
        // returned. The next step is therefore DeleteLoadIntentSuccess carrying the server's
        // credential, which leads to the keycode clear on the lock.
        mLockCredential?.let { lockCredential ->
            return deleteFingerPrintCredentialsHandler(
                FingerPrintRegistrationState.DeleteLoadIntentSuccess(
                    lockCredential,
                ),
            )
        }
        return AuResult.Failure(
            AugustInternalOperationException(
                InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                "Credential Creation failed because Credential from response is null for lock $mLock",
            ),
        )
    }

    /**
     * First registration step, reached from InitFingerPrintRegistration with the lock id. The
     * repository creates a Fingerprint credential for mUserID, and that credential drives the rest
     * of the chain.
     */
    override suspend fun generateCredentialForLock(lockID: String): AuResult<Credential> {
        Log.d(TAG, "GenerateCredentialForLock API Started")
        return when (val generateCredentialResponse = mCredentialsRepo.generateCredential(lockID, mUserID, Credential.Type.Fingerprint)) {
            is AuResult.Success -> {
                Log.d(TAG, "GenerateCredentialForLock API Success with result ${generateCredentialResponse.value}")
                // The pin is cleared on the generated credential before it flows into the load
                // intent and the lock commands.
                val lockCredential = (generateCredentialResponse.value as Credential).apply {
                    pin = null
                }
                // Registration continues by handing the generated credential to the load intent
                // step.
                registerFingerPrintStepsHandler(FingerPrintRegistrationState.GenerateCredentialSuccess(lockCredential))
            }
            is AuResult.Failure -> {
                Log.e(TAG, "GenerateCredentialForLock API Failed with result ${generateCredentialResponse.error}")
                // Built here rather than through errorHandler, with the same code and message
                // shape and the repository error kept as cause.
                AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.GENERATE_CREDENTIALS_API_FAILED,
                        "${generateCredentialResponse.error}" + "for Lock ${mLock.id}",
                        generateCredentialResponse.error,
                    ),
                )
            }
        }
    }

    /**
     * Entry step of deletion: looks up a credential already LOADED on the lock for this user.
     * Filtering uses the lockID argument, which the deletion handler takes from mLock.id, so both
     * ids agree on that path.
     */
    suspend fun getCredentialsForLock(lockID: String): AuResult<Credential> {
        Log.d(TAG, "Execute Get Credentials For Lock Api call Started")
        when (val credentialResponse = mCredentialsRepo.getCredentials(lockID, Credential.Type.Fingerprint)) {
            is AuResult.Success -> {
                Log.d(TAG, "Execute Get Credentials For Lock Api call Success due to ${credentialResponse.value}")
                // Example: a LOADED list holding credentials for two users yields the first one
                // whose userId equals mUserID. An absent LOADED key gives null and ends in the
                // "Credentials are null" failure.
                val credentialList =
                    (credentialResponse.value as Map<*, *>)[Credential.State.LOADED] as List<Credential>?
                val credentialForDelete =
                    credentialList?.firstOrNull { credential ->
                        credential.lockId == lockID && credential.type == Credential.Type.Fingerprint && credential.userId == mUserID
                    }
                // A match advances to the delete intent with the server's loaded credential, not a
                // caller-supplied one.
                credentialForDelete?.let { lockCredential ->
                    return deleteFingerPrintCredentialsHandler(
                        FingerPrintRegistrationState.GetLoadedIntentForDeletionSuccess(
                            lockCredential,
                        ),
                    )
                } ?: run {
                    Log.e(TAG, "Execute Get Credentials For Lock Api call Failed  due to empty result ${credentialResponse.value}")
                    return AuResult.Failure(
                        AugustInternalOperationException(
                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                            "Credentials are null",
                        ),
                    )
                }
            }
            is AuResult.Failure -> {
                Log.e(
                    TAG,
                    "Execute Get Credentials For Lock Api call Failed  due to  ${credentialResponse.error}",
                )
                // A failed fetch is reported with GENERATE_CREDENTIALS_API_FAILED, the same code
                // used when generation itself fails.
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.GENERATE_CREDENTIALS_API_FAILED,
                        "${credentialResponse.error}" + "for Lock ${mLock.id}",
                        credentialResponse.error,
                    ),
                )
            }
        }
    }

    /**
     * Final registration step, after the lock accepted the commit. It tells the repository the
     * credential is now loaded and, when the response's LOADED list holds a match, ends
     * registration with that credential.
     */
    override suspend fun loadCommitForFingerPrint(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute loadCommitForFingerPrint Api call Started")
        when (
            val credentialResponse =
                mCredentialsRepo.loadCommitCredential(
                    this.mLock,
                    credential,
                    StateCommand.LOAD,
                )
        ) {
            is AuResult.Success -> {
                Log.d(
                    TAG,
                    "Execute loadCommitForFingerPrint Api call Success due to ${credentialResponse.value}",
                )
                // The credential returned by the server, not the one passed in, becomes the
                // registration result.
                val credentialList =
                    (credentialResponse.value as Map<*, *>)[Credential.State.LOADED] as List<Credential>?
                val lockCredential =
                    credentialList?.filter { cred -> cred.lockId == mLock.id && cred.type == Credential.Type.Fingerprint && cred.userId == mUserID }
                        ?.firstOrNull()
                lockCredential?.let { credentials ->
                    return registerFingerPrintStepsHandler(
                        FingerPrintRegistrationState.CredentialLoadCommitSuccess(
                            credentials,
                        ),
                    )
                } ?: run {
                    Log.e(TAG, "Execute loadCommitForFingerPrint Api call Failed due to empty credentialList ${credentialResponse.value}")
                    return AuResult.Failure(
                        AugustInternalOperationException(
                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                            "Credential Creation failed because Credential from response is null for lock $mLock",
                        ),
                    )
                }
            }
            is AuResult.Failure -> {
                // Logged at debug level, unlike the other failure paths, before errorHandler wraps
                // the error with CREDENTIAL_LOAD_COMMIT_FAILED.
                Log.d(
                    TAG,
                    "Execute loadCommitForFingerPrint Api call Failed due to ${credentialResponse.error}",
                )
                return errorHandler(credentialResponse.error, InternalOperationErrorCode.CREDENTIAL_LOAD_COMMIT_FAILED)
            }
        }
    }

    /**
     * Second registration step. It records the intent to load the newly generated credential and
     * picks it back out of the response's CREATED list, filtered by lock, user and Fingerprint
     * type.
     */
    override suspend fun loadIntentForFingerPrint(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "LoadIntentForFingerPrintStarted")
        when (
            val credentialResponse =
                mCredentialsRepo.loadIntentCredential(
                    this.mLock,
                    credential,
                    StateCommand.LOAD,
                )
        ) {
            is AuResult.Success -> {
                Log.d(TAG, "LoadIntentForFingerPrint Success with result ${credentialResponse.value}")
                val credentialList =
                    (credentialResponse.value as Map<*, *>)[Credential.State.CREATED] as List<Credential>?
                // Get Load Intent Credential

                val lockCredential =
                    credentialList?.filter { cred -> cred.lockId == mLock.id && cred.userId == mUserID && cred.type == Credential.Type.Fingerprint }
                        ?.firstOrNull()
                // A match advances to the pre-registration clear of the lock slot. With no match,
                // the server did not report the credential as created, and registration stops with
                // SETTING_VALUE_IS_NULL.
                lockCredential?.let { credentials ->
                    return registerFingerPrintStepsHandler(
                        FingerPrintRegistrationState.CredentialLoadIntentSuccess(
                            credentials,
                        ),
                    )
                } ?: run {
                    Log.e(TAG, "LoadIntentForFingerPrint Success with Empty Credentials Hence Failed for result ${credentialResponse.value}")
                    return AuResult.Failure(
                        AugustInternalOperationException(
                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                            "Credential Creation failed because Credential from response is null for lock ${mLock.id}",
                        ),
                    )
                }
            }
            is AuResult.Failure -> {
                Log.e(TAG, "LoadIntentForFingerPrint Failed with result ${credentialResponse.error}")
                return errorHandler(credentialResponse.error, InternalOperationErrorCode.CREDENTIAL_LOAD_INTENT_API_FAILED)
            }
        }
    }

    /**
     * Maps an error and the step's code to the returned failure. The set, schedule and commit
     * codes pass the lock's own error through unchanged. The listed API and commit-result codes
     * wrap it with that code and the lock id, keeping it as cause. BLUETOOTH_STATE_CLOSED replaces
     * it with a fixed message and no cause. Any other code becomes UNSUPPORTED_COMMAND and drops
     * the error.
     */
    private fun errorHandler(
        error: Throwable,
        errorCode: InternalOperationErrorCode,
    ): AuResult.Failure {
        Log.e(TAG, error.toString())
        when (errorCode) {
            // Example: a failed SetCredential reaches here with CMD_KEYCODE_SET_FAILED, and the
            // caller receives the connection's original Throwable.
            InternalOperationErrorCode.CMD_KEYCODE_SET_FAILED,
            InternalOperationErrorCode.CMD_KEYCODE_SCHEDULE_FAILED,
            InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED,
            -> {
                return AuResult.Failure(error)
            }
            InternalOperationErrorCode.CREDENTIAL_LOAD_INTENT_API_FAILED,
            InternalOperationErrorCode.CREDENTIAL_LOAD_COMMIT_FAILED,
            InternalOperationErrorCode.DELETE_LOAD_INTENT_FAILED,
            InternalOperationErrorCode.CMD_KEYCODE_CLEAR_FAILED,
            InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_NO_SPACE,
            InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_SLOT_IN_USE,
            InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_TIMEOUT,
            InternalOperationErrorCode.GENERATE_CREDENTIALS_API_FAILED,
            -> {
                return AuResult.Failure(
                    AugustInternalOperationException(
                        errorCode,
                        "$error" + "for Lock ${mLock.id}",
                        error,
                    ),
                )
            }
            // The Throwables the command methods build for a closed connection carry only a
            // message, so the fixed text here repeats what they held.
            InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED -> {
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                        "Bluetooth Connection is closed for Lock ${mLock.id}",
                    ),
                )
            }
            else -> {
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.UNSUPPORTED_COMMAND,
                        "Unknown Command or API sent to the Error Handler in FingerprintRegistration",
                    ),
                )
            }
        }
    }

    // Runs the next registration step for the given state on the dispatcher
    suspend fun registerFingerPrintStepsHandler(state: FingerPrintRegistrationState): AuResult<Credential> {
        // A null lock id skips dispatch entirely. Each step calls back into this method, so
        // withContext nests once per step, and the innermost result, success or failure, is
        // returned straight up through every frame.
        mLock.id?.let { lockId ->
            withContext(mCoroutineDispatcher) {
                // Each case maps the step that just finished to the next one, and
                // CredentialLoadCommitSuccess ends the chain with its credential. States used only
                // by deletion return null and fall through to the same failure as a null lock id.
                when (state) {
                    is FingerPrintRegistrationState.InitFingerPrintRegistration -> generateCredentialForLock(lockId)
                    is FingerPrintRegistrationState.GenerateCredentialSuccess -> loadIntentForFingerPrint(state.credential)
                    is FingerPrintRegistrationState.CredentialLoadIntentSuccess -> executeKeycodeClearBeforeRegistration(state.credential)
                    is FingerPrintRegistrationState.CmdKeycodeClearSuccess -> executeKeycodeSetCommand(state.credential)
                    is FingerPrintRegistrationState.CmdKeycodeSetSuccess -> executeKeycodeSetSchedule(state.credential)
                    is FingerPrintRegistrationState.CmdKeycodeSetScheduleSuccess -> executeKeycodeCommit(state.credential)
                    is FingerPrintRegistrationState.CmdKeycodeCommitSuccess -> loadCommitForFingerPrint(state.credential)
                    is FingerPrintRegistrationState.CredentialLoadCommitSuccess -> AuResult.Success(state.credential)
                    else -> null
                }
            }?.let { return it }
        }
        return AuResult.Failure(IllegalStateException("Invalid State for Registration FingerPrint Lock Id is null for 400 Biometric"))
    }

    // Runs the next deletion step for the given state on the dispatcher
    suspend fun deleteFingerPrintCredentialsHandler(state: FingerPrintRegistrationState): AuResult<Credential> {
        // Same dispatch scheme as registration, applied to deletion. CmdKeycodeClearSuccess is
        // shared, so what it triggers depends on the handler receiving it: here it leads to the
        // delete commit, in registration to the set command.
        mLock.id?.let { lockId ->
            withContext(mCoroutineDispatcher) {
                // Registration-only states return null and end in the lock-id failure below.
                when (state) {
                    is FingerPrintRegistrationState.InitFingerPrintRegistration -> getCredentialsForLock(lockId)
                    is FingerPrintRegistrationState.GetLoadedIntentForDeletionSuccess -> deleteIntentForFingerPrint(state.credential)
                    is FingerPrintRegistrationState.DeleteLoadIntentSuccess -> executeKeycodeClear(state.credential)
                    is FingerPrintRegistrationState.CmdKeycodeClearSuccess -> deleteCommitForFingerPrint(state.credential)
                    is FingerPrintRegistrationState.DeleteLoadCommitSuccess -> AuResult.Success(state.credential)
                    else -> null
                }
            }?.let { return it }
        }
        return AuResult.Failure(IllegalStateException("Invalid State for Deletion FingerPrint Lock Id is null for 400 Biometric"))
    }

    /**
     * One value per completed step. Every state except the initial object carries the credential
     * the next step works on, which may be the server's copy rather than the one first passed in.
     */
    sealed class FingerPrintRegistrationState {
        object InitFingerPrintRegistration : FingerPrintRegistrationState()

        data class GenerateCredentialSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CredentialLoadIntentSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CmdKeycodeSetSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CmdKeycodeCommitSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CmdKeycodeSetScheduleSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CredentialLoadCommitSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class GetLoadedIntentForDeletionSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class DeleteLoadIntentSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class DeleteLoadCommitSuccess(val credential: Credential) :
            FingerPrintRegistrationState()

        data class CmdKeycodeClearSuccess(val credential: Credential) :
            FingerPrintRegistrationState()
    }

    internal var credential: Credential? = null

    /**
     * Registration step after the slot clear: sends SetCredential for the credential to the lock.
     * Like every lock command here, it checks isConnected first, so a dropped link fails with
     * BLUETOOTH_STATE_CLOSED without sending. Exceptions thrown while sending go to
     * handleExceptions.
     */
    internal suspend fun executeKeycodeSetCommand(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Keycode Set Command Started")
        try {
            if (mLockConnection.isConnected) {
                val lockKeycodeSetResponse =
                    mLockConnection.executeRegister400BioFingerprintCommands(
                        Command.SetCredential(
                            credential,
                        ),
                    )
                when (lockKeycodeSetResponse) {
                    is AuResult.Success -> {
                        Log.d(TAG, "Execute Keycode Set Command Success with result as ${lockKeycodeSetResponse.value}")
                        // Success advances to the schedule command with the same credential.
                        return registerFingerPrintStepsHandler(
                            FingerPrintRegistrationState.CmdKeycodeSetSuccess(
                                credential,
                            ),
                        )
                    }
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Execute Keycode Set Command Failed with result as ${lockKeycodeSetResponse.error.localizedMessage}",
                        )
                        // For this code, errorHandler returns the lock's error itself, unwrapped.
                        return errorHandler(
                            lockKeycodeSetResponse.error,
                            InternalOperationErrorCode.CMD_KEYCODE_SET_FAILED,
                        )
                    }
                }
            } else {
                Log.e(
                    TAG,
                    "Execute Keycode Set Bluetooth Connection Failed for Lock ${mLock.id}",
                )
                return errorHandler(
                    Throwable("Bluetooth Connection is closed for Lock ${mLock.id}"),
                    InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                )
            }
        } catch (e: Exception) {
            return handleExceptions(e)
        }
    }

    /**
     * Sends SetCredentialSchedule between the set and the commit. Its failure uses
     * CMD_KEYCODE_SCHEDULE_FAILED, which errorHandler also passes through unwrapped, so the caller
     * sees the connection's own error.
     */
    internal suspend fun executeKeycodeSetSchedule(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Keycode Access Command Started")
        try {
            if (mLockConnection.isConnected) {
                val lockKeycodeAccessResponse =
                    mLockConnection.executeRegister400BioFingerprintCommands(
                        Command.SetCredentialSchedule(credential),
                    )
                when (lockKeycodeAccessResponse) {
                    is AuResult.Success -> {
                        Log.d(TAG, "Execute Keycode Access Command Success with result as ${lockKeycodeAccessResponse.value}")
                        return registerFingerPrintStepsHandler(
                            FingerPrintRegistrationState.CmdKeycodeSetScheduleSuccess(
                                credential,
                            ),
                        )
                    }
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Execute Keycode Access Command Failed with result as ${lockKeycodeAccessResponse.error.localizedMessage}",
                        )
                        return errorHandler(
                            lockKeycodeAccessResponse.error,
                            InternalOperationErrorCode.CMD_KEYCODE_SCHEDULE_FAILED,
                        )
                    }
                }
            } else {
                Log.e(
                    TAG,
                    "Execute Keycode Access Bluetooth Connection Failed for Lock ${mLock.id}",
                )
                return errorHandler(
                    Throwable("Bluetooth Connection is closed for Lock ${mLock.id}"),
                    InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                )
            }
        } catch (e: Exception) {
            return handleExceptions(e)
        }
    }

    /**
     * Sends CommitCredential and, unlike the other commands, also inspects the lock's reply. A
     * transport-level success still needs the payload's error field to read COMM_SUCCESS before
     * registration continues to the load commit.
     */
    internal suspend fun executeKeycodeCommit(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Keycode Commit Command Started")
        try {
            if (mLockConnection.isConnected) {
                val executeKeycodeCommit =
                    mLockConnection.executeRegister400BioFingerprintCommands(Command.CommitCredential(credential))
                when (executeKeycodeCommit) {
                    is AuResult.Success -> {
                    System.currentTimeMillis().also { Log.d(TAG, "Execute Keycode COmmit done at $it") }
                        Log.d(TAG, "Execute Keycode Commit Command Success with result as ${executeKeycodeCommit.value}")
                        // A reply that is not a JsonObject, or a payload that is not an object,
                        // throws here. The catch below turns that into LOCK_UNKNOWN_ERROR.
                        val callResult = executeKeycodeCommit.value as JsonObject
                        // Traces: a payload with error COMM_SUCCESS advances; a payload with error
                        // KEYCODE_NOSPACE fails with CMD_KEYCODE_COMMIT_FAILED_NO_SPACE; a reply
                        // with no payload key fails with SETTING_VALUE_IS_NULL.
                        if (callResult.has(PAYLOAD_IDENTIFIER)) {
                            val errorResult =
                                callResult.get(PAYLOAD_IDENTIFIER).asJsonObject
                            if (errorResult.has(ERROR_IDENTIFIER)) {
                                val errorResponse = errorResult.get(ERROR_IDENTIFIER).asString
                                if (errorResponse == COMM_SUCCESS) {
                                    return registerFingerPrintStepsHandler(
                                        FingerPrintRegistrationState.CmdKeycodeCommitSuccess(
                                            credential,
                                        ),
                                    )
                                } else {
                                    return handleKeycodeCommitErrors(errorResponse)
                                }
                            }
                        } else {
                            return AuResult.Failure(
                                AugustInternalOperationException(
                                    InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                    "Error: commandResult does not contain Header",
                                ),
                            )
                        }
                        // Reached when the payload exists but has no error field; that case
                        // advances as a success.
                        return registerFingerPrintStepsHandler(
                            FingerPrintRegistrationState.CmdKeycodeCommitSuccess(credential),
                        )
                    }
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Execute Keycode Commit Command Success with result as ${executeKeycodeCommit.error}",
                        )
                        return errorHandler(
                            executeKeycodeCommit.error,
                            InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED,
                        )
                    }
                }
            } else {
                Log.e(
                    TAG,
                    "Execute Keycode Commit Bluetooth Connection Failed for Lock ${mLock.id}",
                )
                return errorHandler(
                    Throwable("Bluetooth Connection is closed for Lock ${mLock.id}"),
                    InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                )
            }
        } catch (e: Exception) {
            return handleExceptions(e)
        }
    }

    /**
     * Registration step run before the set command. It sends DeleteCredential so the slot holds no
     * earlier entry for this credential. At this step, only a closed connection or a thrown
     * exception can stop registration.
     */
    internal suspend fun executeKeycodeClearBeforeRegistration(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Keycode Clear Before Registration Started")
        try {
            if (mLockConnection.isConnected) {
                val executeKeycodeClearResult =
                    mLockConnection.executeRegister400BioFingerprintCommands(
                        Command.DeleteCredential(
                            credential,
                        ),
                    )
                // Continue Registration steps Irrespective of Success and Failure returned from This command
                when (executeKeycodeClearResult) {
                    is AuResult.Success -> {
                        Log.d(
                            TAG,
                            "Execute Keycode Clear Before Registration Success Due to ${executeKeycodeClearResult.value}",
                        )
                    }
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Execute Keycode Clear Before Registration Failed Due to ${executeKeycodeClearResult.error}",
                        )
                    }
                }
                return registerFingerPrintStepsHandler(
                    FingerPrintRegistrationState.CmdKeycodeClearSuccess(
                        credential,
                    ),
                )
            } else {
                Log.e(
                    TAG,
                    "Execute Keycode Clear Before Bluetooth Connection Closed for  ${mLock.id}",
                )
                // Built directly rather than through errorHandler. It gives the same code and
                // message that errorHandler's BLUETOOTH_STATE_CLOSED case produces.
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                        "Bluetooth Connection is closed for Lock ${mLock.id}",
                    ),
                )
            }
        } catch (e: Exception) {
            return handleExceptions(e)
        }
    }

    /**
     * Deletion step after the delete intent. It sends the same DeleteCredential command as the
     * pre-registration clear, but here a failure stops the flow with CMD_KEYCODE_CLEAR_FAILED, and
     * success moves on to the delete commit.
     */
    internal suspend fun executeKeycodeClear(credential: Credential): AuResult<Credential> {
        Log.d(TAG, "Execute Keycode Clear Started")
        try {
            if (mLockConnection.isConnected) {
                val executeKeycodeClearResult =
                    mLockConnection.executeRegister400BioFingerprintCommands(
                        Command.DeleteCredential(
                            credential,
                        ),
                    )
                when (executeKeycodeClearResult) {
                    is AuResult.Success -> {
                        Log.d(
                            TAG,
                            "Execute Keycode Clear Success due to ${executeKeycodeClearResult.value}",
                        )
                        return deleteFingerPrintCredentialsHandler(
                            FingerPrintRegistrationState.CmdKeycodeClearSuccess(
                                credential,
                            ),
                        )
                    }
                    is AuResult.Failure -> {
                        Log.e(
                            TAG,
                            "Execute Keycode Clear Failed due to ${executeKeycodeClearResult.error}",
                        )
                        // Wrapped directly with the lock's error as cause, matching what
                        // errorHandler would produce for CMD_KEYCODE_CLEAR_FAILED.
                        return AuResult.Failure(
                            AugustInternalOperationException(
                                InternalOperationErrorCode.CMD_KEYCODE_CLEAR_FAILED,
                                "${executeKeycodeClearResult.error}" + "for Lock ${mLock.id}",
                                executeKeycodeClearResult.error,
                            ),
                        )
                    }
                }
            } else {
                Log.e(
                    TAG,
                    "Execute Keycode Clear Bluetooth Connection Lost",
                )
                return errorHandler(
                    Throwable("Bluetooth Connection is closed for Lock ${mLock.id}"),
                    InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                )
            }
        } catch (e: Exception) {
            return handleExceptions(e)
        }
    }

    /**
     * Cancellation is rethrown. BluetoothException becomes BLUETOOTH_STATE_CLOSED, and any other
     * exception becomes LOCK_UNKNOWN_ERROR. In both cases the exception appears only in the message
     * text, not as a cause.
     */
    private fun handleExceptions(e: Exception): AuResult.Failure {
        // Branches are checked in order, so cancellation is matched before the catch-all else.
        // Rethrowing keeps a cancelled coroutine from being reported as a lock error.
        when (e) {
            is CancellationException -> throw e
            is BluetoothException -> {
                Log.e(TAG, "Bluetooth Connection Closed for  ${mLock.id} due to $e")
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                        "Bluetooth Connection is closed for Lock ${mLock.id} due to $e",
                    ),
                )
            }
            else -> {
                Log.e(TAG, "Exception in sending Command ${mLock.id} due to $e")
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                        "Unknown Exception for for Lock ${mLock.id} due to $e",
                    ),
                )
            }
        }
    }

    /**
     * Maps a non-success error string from the commit reply. Each of the three known strings gets
     * its own commit failure code, wrapped by errorHandler with the lock id. Any other string
     * becomes UNSUPPORTED_COMMAND with the string in the message.
     */
    private fun handleKeycodeCommitErrors(errorResult: String): AuResult.Failure {
        when (errorResult) {
            "KEYCODE_NOSPACE" -> {
                return errorHandler(
                    Throwable("Keycode No Space error response from lock for lockID ${mLock.id}"),
                    InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_NO_SPACE,
                )
            }

            "KEYCODE_SLOT_IN_USE" -> {
                return errorHandler(
                    Throwable("Keycode No Space error response from lock for lockID ${mLock.id}"),
                    InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_SLOT_IN_USE,
                )
            }

            "KEYCODE_TIMEOUT" -> {
                return errorHandler(
                    Throwable("Keycode No Space error response from lock for lockID ${mLock.id}"),
                    InternalOperationErrorCode.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_TIMEOUT,
                )
            }
            else -> {
                return AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.UNSUPPORTED_COMMAND,
                        "Invalid Error State for Result $errorResult",
                    ),
                )
            }
        }
    }

    /**
     * Counts the credentials the repository reports as LOADED for this lock, without filtering by
     * user, to tell whether the lock's fingerprint capacity is reached.
     */
    suspend fun checkForMaxFingerprintsCreated(): AuResult<Boolean> {
        Log.d(TAG, "Execute Get Credentials For Lock Api call Started")
        when (
            val credentialResponse =
                mLock.id?.let {
                    mCredentialsRepo.getCredentials(
                        it,
                        Credential.Type.Fingerprint,
                    )
                }
        ) {
            is AuResult.Success -> {
                Log.d(
                    TAG,
                    "Execute Get Credentials For Lock Api call Success due to ${credentialResponse.value}",
                )
                // Check if Fingerprints Loaded are equal to 20, return TRUE in that case
                val valueList =
                    (credentialResponse.value as Map<*, *>)[Credential.State.LOADED] as List<*>?
                valueList?.let { list ->
                    if (list.size == MAX_PERMISSIBLE_FINGERPRINTS) {
                        return AuResult.Success(true)
                    }
                }
                // Reached for a missing LOADED list or any size other than exactly the maximum,
                // for example 19.
                return AuResult.Success(false)
            }
            is AuResult.Failure -> {
                Log.e(
                    TAG,
                    "Execute Get Credential For LockApi Call Failed Due to ${credentialResponse.error}",
                )
                // The repository error is returned unwrapped.
                return AuResult.Failure(credentialResponse.error)
            }
            // A null lock id makes the when subject null, so no repository call is made.
            null -> {
                return AuResult.Failure(IllegalStateException("Illegal State for check Max Fingerprints"))
            }
        }
    }

    /**
     * PAYLOAD_IDENTIFIER, ERROR_IDENTIFIER and COMM_SUCCESS are the key names and success value
     * read from the commit reply. MAX_PERMISSIBLE_FINGERPRINTS is the LOADED count that
     * checkForMaxFingerprintsCreated treats as full.
     */
    companion object {
        private const val TAG = "Register400FingerprintManager"
        private const val PAYLOAD_IDENTIFIER = "payload"
        private const val ERROR_IDENTIFIER = "error"
        private const val MAX_PERMISSIBLE_FINGERPRINTS = 20

        private const val COMM_SUCCESS = "COMM_SUCCESS"
    }
}
