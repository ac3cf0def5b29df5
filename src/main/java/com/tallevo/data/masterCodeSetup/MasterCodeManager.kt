/*
 * Reads and writes a lock's master PIN over Bluetooth, using the remote repository for the lock's
 * capabilities and lock record. Reading and writing both fetch capabilities first to find the
 * master PIN slot, then fetch the lock, then get a connection, and each returns the first failure
 * it meets as its own AuResult. Writing sends set, schedule and commit commands in that order on
 * one connection and stops at the first failure. Public calls run on the injected dispatcher, and
 * new codes are drawn digit by digit from SecureRandom.
 */
package com.tallevo.data.masterCodeSetup

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.data.RemoteDataRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.Lock
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.MasterCodeCredential
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.model.data.lock.LockCapabilitiesModel
import com.tallevo.network.AuResult
import com.google.gson.JsonObject
import java.security.SecureRandom
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The nullable lockConnection is only used by setMasterCode, which reuses it when it is connected
 * and otherwise opens a new one. getMasterCode always opens its own connection, and its local
 * variable of the same name hides this field.
 */
class MasterCodeManager(private val lockID: String,
                        private val lockConnection: LockConnection?,
                        private val coroutineDispatcher: CoroutineDispatcher) {

    /**
     * Taken from the August singleton once, when the manager is constructed, and used for both the
     * capabilities call and the lock call.
     */
    private val mRemoteDataRepo: RemoteDataRepo = August.remoteRepo

    companion object {
        const val EMPTY_STRING = ""
        /**
         * This is only the default length that createNewMasterCode uses when pinLength is null. No
         * length passed in is compared against it.
         */
        const val MAX_PIN_LENGTH = 8
        const val TAG = "MasterCodeManager"
    }

    /**
     * A null pinLength yields an 8-digit code, and pinLength 4 yields four digits, where leading
     * zeros can occur. After that it follows the same write path as editMasterCode, and on success
     * it returns the credential holding the generated value.
     */
    suspend fun createNewMasterCode(pinLength: Int?): AuResult<MasterCodeCredential> {
        val masterCode: String =
            generateRandomMasterCode(pinLength ?: MAX_PIN_LENGTH)
        return setMasterCode(masterCode)
    }

    /**
     * The value is passed through unchanged; nothing here checks its length or whether it contains
     * only digits.
     */
    suspend fun editMasterCode(masterCode: String): AuResult<MasterCodeCredential> {
        return setMasterCode(masterCode)
    }

    /**
     * The order of steps is capabilities, lock, connection, and only then the null checks. Because
     * of this, the missing-capabilities and missing-slot cases happen after a connection is open,
     * and each of them closes it before returning. Every path after the connection opens calls
     * close exactly once.
     */
    suspend fun getMasterCode(): AuResult<String> = withContext(coroutineDispatcher) {
        val capabilitiesResult: AuResult<LockCapabilitiesModel> = getLockCapabilities(lockID)
        var lockCapabilitiesResponse: LockCapabilitiesResponse? = null

        when (capabilitiesResult) {
            is AuResult.Success -> lockCapabilitiesResponse = capabilitiesResult.value.lockCapabilitiesResponse

            is AuResult.Failure -> return@withContext capabilitiesResult
        }

        val lockResult = getLock()
        val lock = when (lockResult) {
            is AuResult.Success -> lockResult.value

            is AuResult.Failure -> return@withContext lockResult
        }

        // This always opens a new LockConnection through openBluetoothConnection rather than
        // handleLockConnection, so any connection given to the constructor is not used here.
        val connectionResult = openBluetoothConnection(lock)
        val lockConnection = when (connectionResult) {
            is AuResult.Success -> connectionResult.value

            is AuResult.Failure -> return@withContext connectionResult
        }

        // the lock reported no capabilities
        if (lockCapabilitiesResponse == null) {
            lockConnection.close()
            return@withContext AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                    "lockCapabilitiesResponse is null for  Lock $lockID"
                )
            )
        }

        val masterCodeSlot = lockCapabilitiesResponse.masterPinSlot
        // The let block returns from withContext, so the code below it runs only when
        // masterPinSlot is null.
        masterCodeSlot?.let {
            val commandResult = getMasterCodeCommand(lockConnection, it.toInt())
            lockConnection.close()
            return@withContext when (commandResult) {
                is AuResult.Success -> AuResult.Success(commandResult.value)
                is AuResult.Failure -> commandResult
            }
        }
        // the capabilities carry no master code slot
        lockConnection.close()
        // This case reuses the error code and message of the missing-capabilities case, so a
        // caller cannot tell the two apart from the result.
        AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                "lockCapabilitiesResponse is null for  Lock $lockID"
            )
        )
    }

    /**
     * The credential is built before the lock is fetched. A missing slot therefore still costs a
     * lock fetch and a connection attempt, and the failure is returned only after the connection
     * is opened and then closed.
     */
    private suspend fun setMasterCode(masterCodeValue: String): AuResult<MasterCodeCredential> = withContext(coroutineDispatcher)
    {
        Log.d(TAG, " Lock CapabilitiesCall Started")
        val capabilitiesResult: AuResult<LockCapabilitiesModel> = getLockCapabilities(lockID)
        var lockCapabilitiesResponse: LockCapabilitiesResponse? = null

        when (capabilitiesResult) {
            is AuResult.Success ->  {
                Log.d(TAG, " Lock CapabilitiesCall Success lockCapabilities are ${capabilitiesResult.value.lockCapabilitiesResponse}")
                lockCapabilitiesResponse = capabilitiesResult.value.lockCapabilitiesResponse
            }
            is AuResult.Failure ->  {
                return@withContext capabilitiesResult
            }
        }

        // the lock reported no capabilities
        lockCapabilitiesResponse ?: return@withContext AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                "LockCapabilities is null for  Lock $lockID"
            )
        )


        // For example, slot 3 with value "4821" gives MasterCodeCredential("4821", Pin, 3). A null
        // slot leaves the credential null, and the check further down reports that.
        val masterCodeCredential: MasterCodeCredential? = if (null != lockCapabilitiesResponse.masterPinSlot) {
            val masterPinSlot: Int = lockCapabilitiesResponse.masterPinSlot.toInt()
            MasterCodeCredential(masterCodeValue, Credential.Type.Pin, masterPinSlot)
        } else {
            null
        }

        Log.d(TAG, "Keycode Set Credential Started")
        // This is the first network call after the capabilities call. A failure here returns
        // before any Bluetooth work starts.
        val lock = when (val lockResult = getLock()) {
            is AuResult.Success -> lockResult.value
            is AuResult.Failure -> return@withContext lockResult
        }

        // open bluetooth
        val lockConnection = when (val connectionResult = handleLockConnection(lock)) {
            is AuResult.Success -> connectionResult.value
            is AuResult.Failure -> return@withContext connectionResult
        }

        // This check returns without calling close on the connection, unlike the later failure
        // paths.
        if (!lockConnection.isConnected) {
            return@withContext AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                    "MasterCodeCredential is null for  Lock $lockID"
                )
            )
        }

        // no credential could be built without a master pin slot
        if (masterCodeCredential == null) {
            lockConnection.close()
            return@withContext AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                    "MasterCodeCredential is null for  Lock $lockID"
                )
            )
        }

        // execute keycodeSet
        val keyCodeSetResult = keycodeSetCredential(lockConnection, masterCodeCredential)
        // On a failure, each of the three steps closes the connection and returns that step's own
        // result, so later commands are not sent. Commands already sent are not undone here; for
        // example, if schedule fails, the set command has already reached the lock.
        if (keyCodeSetResult is AuResult.Failure) { lockConnection.close(); return@withContext keyCodeSetResult }
        Log.d(TAG, "Keycode Set Credential Completed with result  $keyCodeSetResult")

        // execute keycodeSchedule
        val keyCodeScheduleResult = keyCodeScheduleCredential(lockConnection, masterCodeCredential)
        if (keyCodeScheduleResult is AuResult.Failure) { lockConnection.close(); return@withContext keyCodeScheduleResult }
        Log.d(TAG, "Keycode Schedule Credential Completed with result  $keyCodeScheduleResult")

        // execute keycodeCommit
        val keyCodeCommitResult = keycodeCommitCredential(lockConnection, masterCodeCredential)
        if (keyCodeCommitResult is AuResult.Failure) { lockConnection.close(); return@withContext keyCodeCommitResult }
        Log.d(TAG, "Keycode Commit Credential Completed with result  $keyCodeCommitResult")

        // This is reached only after all three commands succeed. The connection is closed before
        // the credential built above is returned.
        lockConnection.close()
        return@withContext AuResult.Success(masterCodeCredential)
    }

    /**
     * A null, zero or negative codeLength gives an empty string, because repeat runs no iterations
     * for counts below one; only null also logs a warning. For codeLength 3, three digits from 0
     * to 9 are appended in turn, giving a result such as "070".
     */
    private fun generateRandomMasterCode(codeLength: Int?): String {

        var masterCodeResult: String = EMPTY_STRING
        // The SecureRandom is wrapped as a Kotlin Random so that IntRange.random can draw from it.
        val secureRandom = SecureRandom().asKotlinRandom()

        codeLength?.let {
            // Start a repeat{} requiring codeLength iterations
            repeat(times = it) { // Using the repeat() loop, generate one random digit and append to the result masterCode
                masterCodeResult = masterCodeResult + (0..9).random(secureRandom)
            }
        } ?: run {
            Log.w(TAG, "pinLength is null")
        }

        return masterCodeResult
    }

    /**
     * Returns the repository result unchanged; only a failure has an effect here, which is to log
     * the error.
     */
    private suspend fun getLock(): AuResult<Lock> {
        val getLockResult = mRemoteDataRepo.lock(lockID)
        when (getLockResult) {
            is AuResult.Success -> AuResult.Success(getLockResult.value)
            is AuResult.Failure -> {
                Log.e(TAG, "Error fetching Lock ", getLockResult.error)
            }
        }
        return getLockResult
    }

    /**
     * Passes the repository result through as it is, after logging either the capabilities model
     * or the error.
     */
    private suspend fun getLockCapabilities(lockId: String): AuResult<LockCapabilitiesModel> {
        val capabilitiesResult = mRemoteDataRepo.getLockCapabilitiesFromLockId(lockId)
        when (capabilitiesResult){
            is AuResult.Success -> Log.d(TAG, "Get LockCapabilities for Lock ID Success ${capabilitiesResult.value}")
            is AuResult.Failure -> Log.e(TAG, "Get LockCapabilities Failed for Lock ID $lockId : ", capabilitiesResult.error)
        }
        return capabilitiesResult
    }

    /**
     * Success requires both the error field to equal "COMM_SUCCESS" and a non-null keyCode. Any
     * other reply becomes LOCK_UNKNOWN_ERROR carrying the error text. A disconnected connection
     * gets BLUETOOTH_STATE_CLOSED without sending anything. The cast to JsonObject throws if send
     * succeeds with a value of another type.
     */
    private suspend fun getMasterCodeCommand(lockConnection: LockConnection, masterCodeSlot: Int): AuResult<String> {

        return if (lockConnection.isConnected) { //send command
            val getMasterCodeCommand = Command.GetMasterCode(masterCodeSlot)
            val getMasterCodeCommandResult = lockConnection.send(getMasterCodeCommand)
            when (getMasterCodeCommandResult) {
                is AuResult.Success -> {
                    val result = getMasterCodeCommandResult.value as JsonObject
                    // The reply must carry payload.keyCode and payload.error. Gson returns null
                    // for an absent member, so a missing payload or error field throws here instead
                    // of producing a Failure. An absent or null keyCode is read as null.
                    val jsonData = result["payload"].asJsonObject
                    val masterCode = jsonData["keyCode"]?.takeUnless { it.isJsonNull }?.asString
                    val error = jsonData["error"].asString
                    // For example, a payload of keyCode "1234" with error "COMM_SUCCESS" gives
                    // Success("1234"). The same error field with a null keyCode gives a Failure
                    // whose message ends in "COMM_SUCCESS".
                    if (error == "COMM_SUCCESS" && masterCode != null) {
                        return AuResult.Success(masterCode)
                    } else {
                        return AuResult.Failure(
                            AugustInternalOperationException(
                                AugustInternalOperationException.InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                                "Bluetooth Command Exception due to $error"
                            )
                        )
                    }
                }
                is AuResult.Failure -> getMasterCodeCommandResult
            }
        } else {
            AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                    "Bluetooth Not Connected"
                )
            )
        }
    }

    /**
     * Reuses the constructor's connection only when it is non-null and connected; otherwise it
     * opens a fresh one. A fresh connection is not stored in the field, so every call in that
     * state opens another connection.
     */
    private suspend fun handleLockConnection(lock: Lock): AuResult<LockConnection> {
        return if (lockConnection == null) {
            when (val openBluetooth = openBluetoothConnection(lock)) {
                is AuResult.Failure -> return openBluetooth
                is AuResult.Success -> return AuResult.Success(openBluetooth.value)
            }
        } else if (!lockConnection.isConnected){
            when (val openBluetooth = openBluetoothConnection(lock)) {
                is AuResult.Failure -> return openBluetooth
                is AuResult.Success -> return AuResult.Success(openBluetooth.value)
            }
        } else {
            AuResult.Success(lockConnection)
        }
    }

    /**
     * The second of the three write commands. It returns the raw send result; only the logging
     * differs by outcome.
     */
    private suspend fun keyCodeScheduleCredential(
        lockConnection: LockConnection,
        masterCodeCredential: MasterCodeCredential
    ): AuResult<Any> {
        val scheduleCredentialCommand =
            Command.ScheduleMasterCodeCredential(masterCodeCredential)
        val scheduleCredentialCommandResult =
            lockConnection.send(scheduleCredentialCommand)
        when (scheduleCredentialCommandResult) {
            is AuResult.Success -> Log.d(TAG, "Execute KeycodeSchedule Success with response ${scheduleCredentialCommandResult.value}")
            is AuResult.Failure -> Log.d(TAG, "Execute KeycodeSchedule Failed due to ${scheduleCredentialCommandResult.error}")
        }
        return scheduleCredentialCommandResult
    }

    /**
     * The last write command, sent only after set and schedule have succeeded. Its raw send result
     * decides whether setMasterCode reports success.
     */
    private suspend fun keycodeCommitCredential(
        lockConnection: LockConnection,
        masterCodeCredential: MasterCodeCredential
    ): AuResult<Any> {
        val commitCredentialCommand =
            Command.CommitMasterCodeCredential(masterCodeCredential)
        val commitCredentialCommandResult =
            lockConnection.send(commitCredentialCommand)
        when (commitCredentialCommandResult) {
            is AuResult.Success -> Log.d(TAG, "Execute Keycode Commit Success")
            is AuResult.Failure -> Log.d(TAG, "Execute Keycode Commit Failed due to ${commitCredentialCommandResult.error}")
        }
        return commitCredentialCommandResult
    }

    /**
     * The first write command in setMasterCode. Like the other two helpers, it sends one command
     * and returns the send result unchanged.
     */
    private suspend fun keycodeSetCredential(
        lockConnection: LockConnection,
        masterCodeCredential: MasterCodeCredential
    ): AuResult<Any> {
        val setCredentialCommand =
            Command.SetMasterCodeCredential(masterCodeCredential)
        val setCredentialCommandResult =
            lockConnection.send(setCredentialCommand)
        when (setCredentialCommandResult) {
            is AuResult.Success -> Log.d(TAG, "Execute Keycode Set Success")
            is AuResult.Failure -> Log.d(TAG, "Execute Keycode Set Failed due to ${setCredentialCommandResult.error}")
        }
        return setCredentialCommandResult
    }


    /**
     * Builds a new LockConnection for the lock and opens it. A failed open returns the open result
     * itself, and an exception thrown while opening becomes BLUETOOTH_STATE_CLOSED with the
     * exception attached as the cause. The connection is returned only after open succeeds.
     */
    private suspend fun openBluetoothConnection(lock: Lock): AuResult<LockConnection> {
        val conn = LockConnection(lock)
        return try {
            val openBluetooth = conn.open()
            when (openBluetooth) {
                is AuResult.Failure -> openBluetooth
                is AuResult.Success -> AuResult.Success(conn)
            }
        } catch (exception: Exception) {
            // opening the connection threw
            AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                    "Open Bluetooth Failed due to ${exception.message}",
                    exception
                )
            )
        }
    }
}
