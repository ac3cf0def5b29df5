/*
 * Manages one Bluetooth connection to a single lock. It opens the connection with retries and
 * handshake-key fallback, turns each Command into the matching agent call, and converts the
 * agent's callbacks into AuResult values. open() runs retryOpen, which calls connectAndGetStatus
 * and getAgent; a rejected handshake key is recorded in invalidKeysList so the next attempt
 * selects another key. Once bleAgent is set, send and sendArray route commands through
 * executeCommand, which suspends until a response handler or the branch itself resumes its
 * continuation. keepAlive pings the lock with NoOp on a separate job held in nopJob, and close
 * cancels that job before releasing the connection.
 */
package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.configurators.AbsUnityParameter
import com.tallevo.ble.configurators.OptionalBooleanParameter
import com.tallevo.ble.configurators.OptionalIntParameter
import com.tallevo.ble.configurators.OptionalLongParameter
import com.tallevo.ble.configurators.OptionalShortParameter
import com.tallevo.ble.configurators.UnityParameter
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.supporting.CommandWrapper
import com.tallevo.ble.connection.supporting.CredentialProvider
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.ble2.AugustBleManagerV2
import com.tallevo.ble2.AugustBluetoothAgent
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.ble2.AugustEncryption
import com.tallevo.ble2.LockAction
import com.tallevo.ble2.LockActionResult
import com.tallevo.ble2.LockInfo
import com.tallevo.ble2.PeripheralInfoCache
import com.tallevo.ble2.exceptions.BackendServerException
import com.tallevo.connection.OnlineHandshakeCallbacks
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.error.AugustInternalOperationException.InternalOperationErrorCode
import com.tallevo.model.Lock
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask
import com.tallevo.util.orDefault
import com.tallevo.wifiProvisioning.models.ExternalModuleInfo
import com.tallevo.wifiProvisioning.models.SupportedModuleType
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * The BLE connection supporting sending/receiving the commands.
 */
open class LockConnection @VisibleForTesting internal constructor(
    override val lock: Lock,
    dispatcher: CoroutineDispatcher
) : Connection, CoroutineScope {

    /**
     * Holds only the dispatcher and no Job. Each withContext(coroutineContext) below therefore
     * just moves work onto the dispatcher's threads while staying part of the caller's Job and
     * cancellation. keepAlive adds its own SupervisorJob when it needs a scope that outlives the
     * caller.
     */
    override val coroutineContext: CoroutineContext = dispatcher

    /**
     * Read only by getAgent's handshake step, which acts on it only when it and its encryption are
     * non-null.
     */
    private var connection: AugustBluetoothConnection? = null
    /**
     * Set when getAgent's callback reports success and set again by connectAndGetStatus.
     * isConnected and every command method depend on it, and a null value makes them report not
     * connected.
     */
    internal var bleAgent: AugustBluetoothAgent? = null
    /**
     * Holds the callback most recently handed to the Bluetooth manager by getAgent; each getAgent
     * call replaces it.
     */
    internal var callback: AugustBluetoothManager.GetConnectionCallback? = null
    /**
     * Handshake keys the lock rejected during the current open. handleGetConnectionError adds to
     * it, getAgent skips its entries through isValid, and open clears it once retryOpen returns a
     * result.
     */
    internal val invalidKeysList = mutableListOf<OfflineKey>()

    /**
     * Defaults to the IO dispatcher, so the synchronous agent calls made inside
     * withContext(coroutineContext) run on IO threads.
     */
    internal constructor(lock: Lock) : this(lock, Dispatchers.IO)

    override val isConnected: Boolean
        get() {
            // True only when an agent exists and reports that it is not disabled; a null agent
            // gives false without calling isDisabled.
            return bleAgent != null && bleAgent?.isDisabled() == false
        }

    /**
     * Checks the preconditions for Bluetooth use in a fixed order and returns the first failure:
     * missing context, location permission, Bluetooth permission, then the adapter state from the
     * BLE manager singleton. Success(true) means every check passed.
     */
    private fun isConnected(context: Context?): AuResult<Boolean> {
        if (context == null) {
            return AuResult.Failure(IllegalStateException("The library is not initialized"))
        }

        // The Success branch value is not used; only a Failure changes the flow, by returning
        // early.
        when (val locationPermissionResult = checkLocationPermission(context)) {
            is AuResult.Failure -> {
                return locationPermissionResult
            }
            is AuResult.Success -> locationPermissionResult.value
        }

        when (val bluetoothPermissionResult = checkBluetoothPermission(context)) {
            is AuResult.Failure -> {
                return bluetoothPermissionResult
            }
            is AuResult.Success -> bluetoothPermissionResult.value
        }

        // Checked after both permissions, so a missing permission is reported even when Bluetooth
        // is also off.
        if (!AugustBleManagerV2.getInstance().on) {
            return AuResult.Failure(IllegalStateException("BLE is off"))
        }

        August.augustBluetoothManager

        return AuResult.Success(true)
    }

    private fun checkBluetoothPermission(context: Context): AuResult<Boolean> {
        return checkPermission(context, Manifest.permission.BLUETOOTH)
    }

    private fun checkLocationPermission(context: Context): AuResult<Boolean> {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Gives Success(true) only when the platform reports PERMISSION_GRANTED. A denied permission
     * becomes a Failure whose message names the permission string, for example
     * android.permission.BLUETOOTH.
     */
    private fun checkPermission(context: Context, permission: String): AuResult<Boolean> {
        return if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission)) {
            AuResult.Success(true)
        } else {
            AuResult.Failure(IllegalStateException("runtime $permission permission wasn't granted"))
        }
    }

    /**
     * Close the BLE connection to the lock if one was open
     */
    override suspend fun close() {
        // getAndSet(null) detaches and cancels the keep-alive job atomically. Two concurrent close
        // calls therefore cancel it once, the pings stop before the release, and a later keepAlive
        // call finds no job and can start a fresh loop.
        nopJob.getAndSet(null)?.cancel()

        // The release runs on the connection's dispatcher, the same one the commands use.
        withContext(coroutineContext) {
            closeAndReleaseConnection()
        }
    }

    /**
     * Holds the keep-alive loop job, or null. keepAlive reuses a running job and replaces it only
     * when it is null or finished; close empties it.
     */
    private val nopJob = AtomicReference<Job?>(null)
    /**
     * Replays one value and drops the oldest when full, so emit never suspends. A new collector
     * immediately sees the latest outcome: true after each NoOp pass, or false when the loop ended
     * on an exception.
     */
    private val _keepAliveEvents: MutableSharedFlow<Boolean> =
        MutableSharedFlow(1, 0, BufferOverflow.DROP_OLDEST)

    /**
     * Sends one command through sendArray and unwraps its entry. If sendArray fails before running
     * the command, that failure is returned. Otherwise the command's own AuResult is returned, and
     * a missing entry becomes an IllegalStateException failure.
     */
    override suspend fun send(command: Command): AuResult<*> {
        return when (val result = sendArray(commands = arrayOf(command))) {
            is AuResult.Success -> {
                // The lookup uses the same Command instance that was passed to sendArray, so it
                // finds the entry sendArray stored.
                val commandResult = result.value[command]
                if (commandResult != null) {
                    Log.d(TAG, "Sent command with result $commandResult")
                    commandResult
                } else {
                    AuResult.Failure(
                        IllegalStateException(
                            "no result for the command"
                        )
                    )
                }
            }
            is AuResult.Failure -> result
        }
    }

    /**
     * Runs the commands one after another and stops at the first failure. The outer result is a
     * Failure only when the connection is not open; otherwise it is a Success holding the results
     * collected so far. For example, with [A, B, C] where B fails, the map holds A and B, C never
     * runs, and callers must inspect each entry.
     */
    override suspend fun sendArray(commands: Array<Command>): AuResult<Map<Command, AuResult<*>>> {
        val result = mutableMapOf<Command, AuResult<*>>()
        // Connectivity is checked once before the loop, never between commands.
        if (!isConnected) {
            return AuResult.Failure(IllegalStateException("it is not connected"))
        }

        for (command in commands) {
            val commandResult = executeCommand(command)
            result[command] = commandResult
            when (commandResult) {
                is AuResult.Success -> {
                    Log.d(TAG, "Sent command succeed $command")
                }
                is AuResult.Failure -> {
                    return AuResult.Success(result)
                }
            }
        }
        return AuResult.Success(result)
    }

    /**
     * Translates one command into the agent call that handles it and suspends until that call's
     * handler, or the branch itself, resumes the continuation with an AuResult. Wrappers are
     * unwrapped recursively first, so a wrapper around a wrapper reaches the innermost command. It
     * is reached only through sendArray, which has already checked that bleAgent is set.
     */
    private suspend fun executeCommand(command: Command): AuResult<*> {
        if (command is CommandWrapper) {
            return executeCommand(command.command)
        }
        Log.i(TAG, "Executing command: $command")
        // Switches to the connection's dispatcher, so the synchronous ...AndWait agent calls in
        // the branches below occupy its threads rather than the caller's.
        return withContext(coroutineContext) {
            suspendCancellableCoroutine<AuResult<*>> { cont ->
                val bleResponseHandler = BleResponseHandler(cont)
                val lockActionResponseHandler = LockActionResponseHandler(cont)
                // Inside run the agent is the receiver, so the bare send... calls below are agent
                // methods.
                bleAgent?.run {
                    when (command) {
                        is Command.LoopBack<*> -> {
                            // Echoes the command's own value back immediately, with no Bluetooth
                            // traffic.
                            cont.resume(AuResult.Success(command.value))
                        }
                        is Command.Lock -> {
                            // Lock, Unlock and Unlatch all report through
                            // LockActionResponseHandler. It yields a Success holding the
                            // LockAction sent, or a Failure when the agent reports the result
                            // string FAILED.
                            sendLockAction(
                                LockAction.LOCK, lockActionResponseHandler
                            )
                        }
                        is Command.Unlock -> {
                            sendLockAction(
                                LockAction.UNLOCK, lockActionResponseHandler
                            )
                        }
                        is Command.Unlatch -> {
                            sendLockAction(
                                LockAction.UNLATCH, lockActionResponseHandler
                            )
                        }
                        is Command.GetStatus -> sendGetDoorAndLockState(bleResponseHandler)
                        is Command.GetDoorState -> sendGetDoorState(bleResponseHandler)
                        is Command.GetSetting -> if (command.parameter is UnityParameter<*>) {
                            sendGetUnityParams(setOf(command.parameter.parameterIndex), bleResponseHandler)
                        } else {
                            sendGetParameter(command.parameter.name, bleResponseHandler)
                        }
                        is Command.SetSettingBackgroundSync -> {
                            // Sent by name, with the command's value converted by toInt.
                            sendSetParameter(command.name, command.value.toInt(), bleResponseHandler)
                        }
                        is Command.SetSetting -> {
                            if (command.parameter is UnityParameter<*>) {
                                // A UnityParameter is written as a single index-to-value map
                                // entry, using the value's lockCommValue form.
                                val pair = command.parameter.parameterIndex to command.parameter.parameterValue.lockCommValue
                                sendSetUnityParams(
                                    mapOf(pair), bleResponseHandler
                                )
                            } else {
                                // Chooses the integer sent to the lock. Booleans give 1 only for
                                // true, so both false and null send 0 and never reach the null
                                // check. Every other parameter type supplies its marshalledValue,
                                // which may be null.
                                val value: Int? = when (command.parameter) {
                                    is OptionalBooleanParameter -> if (command.parameter.value == true) 1 else 0
                                    is OptionalIntParameter -> command.parameter.marshalledValue
                                    is OptionalShortParameter -> command.parameter.marshalledValue
                                    is OptionalLongParameter -> command.parameter.marshalledValue
                                    is AbsUnityParameter<*> -> command.parameter.marshalledValue
                                    else -> command.parameter.marshalledValue
                                }
                                // A null value is reported through the same handler the agent
                                // would call. The caller receives a Failure with
                                // SETTING_VALUE_IS_NULL, and nothing is sent.
                                if (value == null) {
                                    val message = "Cannot set a null value for parameter ${command.parameter}"
                                    Log.e(TAG, message)
                                    bleResponseHandler(null,
                                        AugustInternalOperationException(
                                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                            message
                                        ))
                                } else {
                                    sendSetParameter(command.parameter.name, value, bleResponseHandler)
                                }
                            }
                        }
                        is Command.GetTelemetry -> {
                            // Passes command.value to sendGetStatus and returns the JSON reply
                            // through bleResponseHandler.
                            sendGetStatus(command.value, bleResponseHandler)
                        }
                        is Command.ResetMagnetometer -> {
                            sendMagnetometerCalibrationReset(bleResponseHandler)
                        }
                        is Command.CalibrateMagnetometer -> {
                            // Sends the observed door and lock positions, in their doorState and
                            // lockState forms, together with the manual flag.
                            sendMagnetometerCalibrationUpdate(
                                command.doorPosition.doorState,
                                command.lockPosition.lockState,
                                command.manual,
                                bleResponseHandler
                            )
                        }
                        is Command.CommitMagnetometerCalibration -> {
                            // Completion is reported through a dedicated callback class that
                            // receives the same continuation, not through bleResponseHandler.
                            sendMagnetometerCalibrationComplete(
                                LockConnectionExecuteCommandCallback2(cont)
                            )
                        }
                        is Command.NoOp -> {
                            // sendNoOp returns synchronously, so success is reported as soon as it
                            // returns without throwing. A BluetoothException becomes a plain Error
                            // failure. keepAlive depends on this command.
                            try {
                                sendNoOp()
                                cont.resume(
                                    AuResult.Success(true)
                                )
                            } catch (e: BluetoothException) {
                                cont.resume(
                                    AuResult.Failure(
                                        Error("Failed to send NoOp to ble agent")
                                    )
                                )
                            }
                        }
                        is Command.UnityHostFactoryReset -> {
                            sendUnityHostFactoryReset(bleResponseHandler)
                        }
                        is Command.FactoryResetDefault -> {
                            sendFactoryReset(
                                command.factoryResetParam,
                                bleResponseHandler
                            )
                        }
                        is Command.SetEntryCodeSchedule,
                        is Command.SetCredentialSchedule -> {
                            // Both schedule commands implement CredentialProvider, so the cast
                            // holds. Start and end times come from the credential's schedule in
                            // the lock's timezone. Both times must be non-null, or the !! throws
                            // before anything is sent.
                            val credential = (command as CredentialProvider).credential
                            val schedule = credential.accessSchedule
                            val companion = AccessSchedule.Companion
                            val startEndTimes = companion.computeCredentialTimes(schedule, this@LockConnection.lock.timezone)
                            val accessType = companion.computeEntryCodeAccessType(schedule)
                            // When a schedule is sent, its reply arrives through
                            // bleResponseHandler. A null return means nothing was scheduled, and
                            // the branch resumes with a failure itself.
                            val scheduleId = sendSetKeycodeSchedule(accessType, startEndTimes.first!!, startEndTimes.second!!, bleResponseHandler)
                            if (scheduleId == null) {
                                Log.e(TAG, "Schedule required to set the schedule for a keycode")
                                cont.resume(AuResult.Failure(AugustInternalOperationException(
                                    InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                    "Schedule required to set the schedule for a keycode"
                                )))
                            }
                        }
                        is Command.SetEntryCode,
                        is Command.SetCredential -> {
                            // Only PIN-style credentials are written to the lock. The other known
                            // types and Other are acknowledged with a Success holding an empty
                            // JsonObject, with no Bluetooth traffic. A null type fails.
                            when ((command as CredentialProvider).credential.type) {
                                Credential.Type.Pin,
                                Credential.Type.AssociatedPin -> {
                                    // The callback class receives the continuation. A
                                    // BluetoothException thrown while sending becomes a Failure
                                    // carrying it.
                                    try {
                                        sendSetKeycode(
                                            command.credential.pin,
                                            LockConnectionExecuteCommandCallback18(cont)
                                        )
                                    } catch (e: BluetoothException) {
                                        cont.resume(AuResult.Failure(e))
                                    }
                                }
                                Credential.Type.Rfid,
                                Credential.Type.RfidHid,
                                Credential.Type.Face,
                                Credential.Type.Fingerprint -> {
                                    Log.d(
                                        TAG,
                                        "SET credential for credential type ${command.credential.type} is currently unsupported."
                                    )
                                    cont.resume(
                                        bleResponse(JSONObject(), null)
                                    )
                                }
                                is Credential.Type.Other -> {
                                    Log.w(
                                        TAG,
                                        "Attempted to SET a credential of an unknown credential type ${command.credential.type}. Ignoring request."
                                    )
                                    cont.resume(
                                        bleResponse(JSONObject(), null)
                                    )
                                }
                                null -> cont.resume(
                                    AuResult.Failure(
                                        AugustInternalOperationException(
                                            InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                            "Credential type is required to DELETE credential"
                                        )
                                    )
                                )
                            }
                        }
                        is Command.CommitEntryCode,
                        is Command.CommitCredential -> {
                            val credential = (command as CredentialProvider).credential
                            when {
                                // Rejected first, so the later branches can rely on a slot other
                                // than -1 and a non-null type.
                                credential.slot == -1 || credential.type == null -> cont.resume(
                                    AuResult.Failure(AugustInternalOperationException(
                                        InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                        "Slot and credential type are required to COMMIT credential"
                                    ))
                                )
                                // A PIN commit sends the pin and the slot together; a thrown
                                // BluetoothException becomes a Failure.
                                credential.type == Credential.Type.Pin ||
                                        credential.type == Credential.Type.AssociatedPin -> {
                                    try {
                                        sendSetCommitKeycode(
                                            command.credential.pin,
                                            command.credential.slot,
                                            LockConnectionExecuteCommandCallback5(cont)
                                        )
                                    } catch (e: BluetoothException) {
                                        cont.resume(
                                            AuResult.Failure(
                                                e
                                            )
                                        )
                                    }
                                }
                                // Non-PIN types are acknowledged with an empty JsonObject Success,
                                // and nothing is committed on the lock.
                                credential.type == Credential.Type.Rfid ||
                                        credential.type == Credential.Type.RfidHid ||
                                        credential.type == Credential.Type.Face ||
                                        credential.type == Credential.Type.Fingerprint -> {
                                    Log.d(
                                        TAG,
                                        "COMMIT credential for credential type ${credential.type} is currently unsupported."
                                    )
                                    cont.resume(bleResponse(JSONObject(), null))
                                }
                                credential.type is Credential.Type.Other -> {
                                    Log.w(
                                        TAG,
                                        "Attempted to COMMIT a credential of an unknown credential type ${credential.type}. Ignoring request."
                                    )
                                    cont.resume(bleResponse(JSONObject(), null))
                                }
                            }
                        }
                        is Command.DeleteEntryCode,
                        is Command.DeleteCredential -> {
                            val credential = (command as CredentialProvider).credential
                            when {
                                // Same guard as the commit: a slot of -1 or a missing type fails
                                // with SETTING_VALUE_IS_NULL before anything is sent.
                                credential.slot == -1 || credential.type == null -> cont.resume(
                                    AuResult.Failure(AugustInternalOperationException(
                                        InternalOperationErrorCode.SETTING_VALUE_IS_NULL,
                                        "Slot and credential type are required to DELETE credential"
                                    ))
                                )
                                credential.type == Credential.Type.Pin ||
                                        credential.type == Credential.Type.AssociatedPin -> {
                                    try {
                                        // Clearing a PIN slot sends the pin along with the slot
                                        // number.
                                        sendClearKeyCode(
                                            command.credential.pin,
                                            command.credential.slot,
                                            LockConnectionExecuteCommandCallback7(cont)
                                        )
                                    } catch (e: BluetoothException) {
                                        cont.resume(AuResult.Failure(e))
                                    }
                                }
                                // Non-PIN deletions are acknowledged as a Success with an empty
                                // JsonObject, and nothing is removed from the lock.
                                credential.type == Credential.Type.Fingerprint ||
                                        credential.type == Credential.Type.Face ||
                                        credential.type == Credential.Type.Rfid ||
                                        credential.type == Credential.Type.RfidHid -> {
                                    Log.d(
                                        TAG,
                                        "DELETE credential for credential type ${credential.type} is currently unsupported."
                                    )
                                    cont.resume(bleResponse(JSONObject(), null))
                                }
                                credential.type is Credential.Type.Other -> {
                                    Log.w(
                                        TAG,
                                        "Attempted to DELETE a credential of an unknown credential type ${credential.type}. Ignoring request."
                                    )
                                    cont.resume(bleResponse(JSONObject(), null))
                                }
                            }
                        }
                        is Command.DeleteAllEntryCodes,
                        is Command.DeleteAllPinCredentials -> {
                            // Both clear-all commands map to the same agent call and report
                            // through bleResponseHandler.
                            try {
                                sendClearAllKeyCodes(bleResponseHandler)
                            } catch (e: BluetoothException) {
                                cont.resume(AuResult.Failure(e))
                            }
                        }
                        is Command.DeleteHandshakeKey -> {
                            try {
                                // Waits for the delete to finish and then reports the fixed string
                                // Success. A BluetoothException is replaced by
                                // HANDSHAKE_KEY_DELETE_FAILURE, and the original exception is not
                                // kept.
                                sendDeleteHandshakeKeyAndWait(command.slot)
                                cont.resume(AuResult.Success("Success"))
                            } catch (e: BluetoothException) {
                                Log.e(TAG, "Failed to delete handshake key from slot")
                                cont.resume(AuResult.Failure(AugustInternalOperationException(
                                    InternalOperationErrorCode.HANDSHAKE_KEY_DELETE_FAILURE,
                                    "Failed to delete handshake key from slot"
                                )))
                            }
                        }
                        is Command.WriteHandshakeKey -> {
                            try {
                                // Only an Admin-level session may write a handshake key; a lower
                                // level throws before any bytes are sent.
                                if (connection().getPermissionLevel() != AugustEncryption.PermissionLevel.Admin) {
                                    Log.d(TAG, "Insufficient permission to write handshake key: " + connection().getPermissionLevel())
                                    throw AugustInternalOperationException(
                                        InternalOperationErrorCode.HANDSHAKE_KEY_WRITE_FAILURE,
                                        "Insufficient permission to write handshake key: " + connection().getPermissionLevel())
                                }
                                sendWriteHandshakeKeyAndWait(command.bytes, command.slot)
                                cont.resume(AuResult.Success("Success"))
                            } catch (e: BluetoothException) {
                                // The message names the byte count and the slot but not the key
                                // bytes. For example, 16 bytes for slot 3 gives "byte count = 16
                                // to slot 3".
                                val message = "Failed to write handshake key with byte count = ${command.bytes.size} to slot ${command.slot}"
                                Log.e(TAG, message)
                                cont.resume(AuResult.Failure(AugustInternalOperationException(
                                    InternalOperationErrorCode.HANDSHAKE_KEY_WRITE_FAILURE,
                                    message
                                )))
                            }
                        }
                        is Command.SendUnityFwVersionsCommand -> {
                            try {
                                // Any exception, not only a BluetoothException, is reported as
                                // BLUETOOTH_STATE_CLOSED. A null reply is a separate Failure.
                                val result = sendGetUnityHostLockFWVersionsAndWait()
                                if (result != null) {
                                    cont.resume(AuResult.Success(result))
                                } else {
                                    cont.resume(AuResult.Failure(Error("Firmware versions response is null")))
                                }
                            } catch (e: Exception) {
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                                        "Error Sending UnityFw Versions Command"
                                    )
                                ))
                            }
                        }
                        is Command.GetNumLockEvents -> {
                            try {
                                // The unread count must come back as an Int. Any other type,
                                // including null, becomes LOCK_EVENT_COUNT_READ_FAILURE.
                                when (val unreadCount = sendGetStatusAndWait("LOCK_EVENTS_UNREAD")) {
                                    is Int -> cont.resume(AuResult.Success(unreadCount))
                                    else -> {
                                        Log.e(TAG, "Failed to retrieve lock events")
                                        cont.resume(AuResult.Failure(AugustInternalOperationException(
                                            InternalOperationErrorCode.LOCK_EVENT_COUNT_READ_FAILURE,
                                            "Failed to retrieve lock events"
                                        )))
                                    }
                                }
                            } catch (e: BluetoothException) {
                                Log.e(TAG, "Failed to retrieve lock events due to a BluetoothException")
                                cont.resume(AuResult.Failure(AugustInternalOperationException(
                                    InternalOperationErrorCode.LOCK_EVENT_COUNT_READ_FAILURE,
                                    "Failed to retrieve lock events due to a BluetoothException"
                                )))
                            }
                        }
                        is Command.GetLockEvent -> {
                            try {
                                // Reads one log entry per call. Only a JSONObject counts as
                                // success, and the failure message includes whatever was returned.
                                when (val lockEvent = sendGetLogAndWait()) {
                                    is JSONObject -> cont.resume(AuResult.Success(lockEvent))
                                    else -> {
                                        val errorString =
                                            "Failed to retrieve lock events (response=$lockEvent)"
                                        Log.e(TAG, errorString)
                                        cont.resume(AuResult.Failure(AugustInternalOperationException(
                                            InternalOperationErrorCode.LOCK_EVENT_READ_FAILURE,
                                            errorString
                                        )))
                                    }
                                }
                            } catch (e: BluetoothException) {
                                Log.e(TAG, "Failed to retrieve lock events due to BluetoothException")
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.LOCK_EVENT_READ_FAILURE,
                                        "Failed to retrieve lock events due to BluetoothException"
                                    )
                                ))
                            }
                        }
                        is Command.GetMasterCode -> {
                            // Reads the code stored in the given slot; the reply arrives through
                            // bleResponseHandler.
                            sendGetUnityKeyCode(
                                command.slot,
                                bleResponseHandler
                            )
                        }
                        is Command.SendWifiCredentials -> {
                            try {
                                // The capabilities decide the protocol. With no supported modules
                                // listed, the credentials go out in one call whose reply is
                                // checked: payload.error equal to COMM_SUCCESS gives a Success
                                // holding the SSID, and any other value gives a Failure with that
                                // text. With modules listed, the packet path is used and
                                // Success(Unit) is reported at once, without reading a reply.
                                // Missing capabilities fail before anything is sent.
                                command.lockCapabilitiesResponse?.let { capabilities ->
                                    if (capabilities.supportedModules == null || capabilities.supportedModules.isEmpty()) {
                                        sendWifiCredentials(command.ssid, command.password).run {
                                            if (this != null) {
                                                val status = this.getJSONObject("payload").getString("error")
                                                if (status == "COMM_SUCCESS") {
                                                    cont.resume(AuResult.Success(command.ssid))
                                                } else {
                                                    Log.e(TAG, "Error Invalid Type : $status")
                                                    cont.resume(AuResult.Failure(Error(status)))
                                                }
                                            } else {
                                                cont.resume(AuResult.Failure(Error("Pushing credentials failed to receive a response")))
                                            }
                                        }
                                    } else {
                                        createWifiSetupCommandPackets400SeriesLock(command.ssid, command.password)
                                        cont.resume(AuResult.Success(Unit))
                                    }
                                } ?: cont.resume(AuResult.Failure(Error("Lock capabilities are required to send wifi credentials")))
                            } catch (e: BluetoothException) {
                                Log.e(TAG, "Error Sending Wifi Command Due to $e")
                                cont.resume(AuResult.Failure(e))
                            }
                        }
                        is Command.SetRTC -> {
                            try {
                                // Clock and timezone updates wait for the agent to return and then
                                // report Success(Unit); a BluetoothException becomes a Failure
                                // carrying it.
                                sendSetClockAndWait(command.time)
                                cont.resume(AuResult.Success(Unit))
                            } catch (e: BluetoothException) {
                                cont.resume(AuResult.Failure(e))
                            }
                        }
                        is Command.AdjustTimeZone -> {
                            try {
                                // Sends the initial offset, the two transition offsets and the two
                                // transition times, in that order.
                                sendSetTimeZoneOffsetAndWait(
                                    command.timeZoneOffsets.timeZoneOffsetInitial,
                                    command.timeZoneOffsets.timeZoneOffsetTransition1,
                                    command.timeZoneOffsets.timeZoneOffsetTransition2,
                                    command.timeZoneOffsets.transitionTime1,
                                    command.timeZoneOffsets.transitionTime2
                                )
                                cont.resume(AuResult.Success(Unit))
                            } catch (e: BluetoothException) {
                                cont.resume(AuResult.Failure(e))
                            }
                        }
                        is Command.SendGetUnityHostLockInfo -> {
                            try {
                                // The reply arrives through bleResponseHandler. An exception
                                // thrown while sending becomes LOCK_OPERATION_COMMAND_FAILURE,
                                // with the exception message as its text.
                                sendGetUnityHostLockInfo(bleResponseHandler)
                            } catch (e: java.lang.Exception) {
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.LOCK_OPERATION_COMMAND_FAILURE,
                                        e.message.toString())
                                ))
                            }
                        }
                        is Command.SendZWaveCommand -> {
                            try {
                                // A thrown exception is wrapped as BLUETOOTH_STATE_CLOSED, and the
                                // original is kept as the cause.
                                sendZWaveCommand(command.zWaveCommand, bleResponseHandler)
                            } catch (e: java.lang.Exception) {
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                                        e.toString(), e)
                                ))
                            }
                        }
                        is Command.DisableHomeKitAdvertising -> {
                            try {
                                // Waits for the agent call to return, then reports Success(Unit)
                                // without reading any reply.
                                disableHomeKitAdvertisingAndWait()
                                cont.resume(AuResult.Success(Unit))
                            } catch (e: java.lang.Exception) {
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                                        e.toString(), e)
                                ))
                            }
                        }
                        is Command.SetMasterCodeCredential -> {
                            try {
                                // The third argument is passed as false, as it is in the commit
                                // branch below. Exceptions become LOCK_UNKNOWN_ERROR with the
                                // original as the cause.
                                sendSetMasterCode(command.masterCodeCredential.masterCode, command.masterCodeCredential.slot,
                                    false, LockConnectionExecuteCommandCallback9(cont))
                            } catch (e: java.lang.Exception) {
                                cont.resume(AuResult.Failure(
                                    AugustInternalOperationException(
                                        InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                                        e.toString(), e)
                                ))
                            }
                        }
                        is Command.ScheduleMasterCodeCredential -> {
                            // Builds a fresh AccessSchedule instead of reading one from the
                            // command, so the access type and times come from that default
                            // schedule in the lock's timezone. Both times must be non-null for the
                            // !! to pass.
                            val schedule = AccessSchedule()
                            val companion = AccessSchedule.Companion
                            val scheduleStartEndTimes = companion.computeCredentialTimes(schedule, this@LockConnection.lock.timezone)
                            val accessType = companion.computeEntryCodeAccessType(schedule)
                            try {
                                sendSetMasterCodeSchedule(
                                    command.masterCodeCredential.slot,
                                    accessType,
                                    scheduleStartEndTimes.first!!,
                                    scheduleStartEndTimes.second!!,
                                    LockConnectionExecuteCommandCallback19(cont)
                                )
                            } catch (e: java.lang.Exception) {
                                cont.resume(AuResult.Failure(AugustInternalOperationException(
                                    InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                                    e.toString(), e)))
                            }
                        }
                        is Command.CommitMasterCodeCredential -> {
                            // Commits both the code and the slot; the reply comes through
                            // bleResponseHandler.
                            sendSetCommitMasterCode(
                                command.masterCodeCredential.masterCode,
                                command.masterCodeCredential.slot,
                                false,
                                bleResponseHandler
                            )
                        }
                        is Command.GetAutoLockDuration -> {
                            sendGetAutoLockDuration(bleResponseHandler)
                        }
                        is Command.TurnOffAutoLock -> {
                            // Turning auto-lock off sends a duration of
                            // DEFAULT_ACCESS_ALWAYS_SCHEDULE_TIME, which is 0, with the same false
                            // flag that SetAutoLockDuration uses.
                            sendSetAutoLockDuration(DEFAULT_ACCESS_ALWAYS_SCHEDULE_TIME, false, bleResponseHandler)
                        }
                        is Command.SetAutoLockDuration -> {
                            sendSetAutoLockDuration(command.autoLockDuration, false, bleResponseHandler)
                        }
                        is Command.SendSetParam -> {
                            sendSetParameter(command.param, command.value, bleResponseHandler)
                        }
                        else -> cont.resume(AuResult.Failure(AugustInternalOperationException(
                            InternalOperationErrorCode.UNSUPPORTED_COMMAND,
                            "Unsupported command $command"
                        )))
                    }
                }
            }
        }
    }

    /**
     * Prepares the cached LockInfo for this lock and asks the Bluetooth manager for a connection,
     * suspending until the manager's callback fires. On success it stores the agent in bleAgent
     * and returns it. On error it goes through handleGetConnectionError, which may mark the
     * current handshake key invalid so the next call selects another one. The handshake selector
     * and HTTP interface are set on the static encryption class before each attempt.
     */
    @Throws(BluetoothException::class, BackendServerException::class, InterruptedException::class)
    internal suspend fun getAgent(): AuResult<AugustBluetoothAgent> {
        Log.d(TAG, "Getting ble agent for $lock")

        PeripheralInfoCache.createInstance()
        PeripheralInfoCache.getInstance().putPeripheralInfo(
            LockInfo(
                lock.id
            )
        )

        PeripheralInfoCache.getInstance().getLockInfo(lock.id).also { lockInfo ->
            lockInfo.setBluetoothAddress(lock.macAddress)
            lockInfo.setFirmwareUpdateMap(lock.firmwareVersions)

            // Chooses the first loaded offline key that has key bytes and has not been rejected
            // during this open. For example, with keys at slots 1 and 2 and slot 1 already in
            // invalidKeysList, slot 2 is chosen. If no key qualifies, the key is cleared with slot
            // 0.
            val handshakeKey: OfflineKey? = lock.offlineKeys?.loaded?.firstOrNull { it.isValid }
            if (handshakeKey == null) { lockInfo.setHandshakeKey(null, 0)
            } else {
                lockInfo.setHandshakeKey(handshakeKey.key, handshakeKey.slot)
            }
            Log.d(TAG, "Setting handshake selector to " + lockInfo.handshakeKeyIndex)
            AugustEncryption.setHandshakeSelector(LockConnectionGetAgentSelector())
            Log.d(TAG, "Setting HTTP interface")
            AugustEncryption.setHttpInterface(OnlineHandshakeCallbacks.getInstance())
            // Performs a security handshake only when the lock id is non-null and a stored
            // connection with encryption is present.
            lock.id?.let { connection?.encryption?.securityHandshake(connection!!, it) }
            return suspendCancellableCoroutine {
                Log.d(TAG, "Getting ble connection")
                callback = object : AugustBluetoothManager.GetConnectionCallback {
                    override fun onGetConnectionFinished(
                        genericBluetoothConnection: AugustBluetoothManager.GenericBluetoothConnection?,
                        error: AugustBluetoothManager.GetConnectionError?
                    ) {
                        // An error takes precedence. Otherwise the returned connection is cast to
                        // the agent type and stored before resuming, so isConnected is already
                        // true when getAgent returns.
                        when {
                            error != null -> {
                                handleGetConnectionError(error, lockInfo, it)
                            }
                            else -> {
                                Log.d(TAG, "Successfully got ble connection")
                                bleAgent = genericBluetoothConnection as AugustBluetoothAgent
                                it.resume(value = AuResult.Success(genericBluetoothConnection))
                            }
                        }
                    }
                }
                August.augustBluetoothManager.getConnection(
                    lock.id,
                    AugustBluetoothManager.ConnectionOptions(
                        AugustBluetoothManager.GetConnectionOptions.LOCK,
                        LockInfo.LockType.Europa
                    ),
                    callback
                )
            }
        }
    }

    /**
     * Reads the door and lock state from the given agent and suspends until the status callback
     * resumes with the JSON reply. It requires isConnected, which checks bleAgent rather than the
     * agent passed in, and throws IllegalStateException otherwise. connectAndGetStatus sets
     * bleAgent first, so the check passes on that path.
     */
    @Throws(BluetoothException::class)
    suspend fun getStatus(augustBluetoothAgent: AugustBluetoothAgent): JSONObject {
        if (!isConnected) {
            Log.d("", "ble is $bleAgent")
            throw IllegalStateException("it is not connected")
        }
        return suspendCancellableCoroutine { continuation ->
            augustBluetoothAgent.sendGetDoorAndLockState(LockConnectionGetStatusCallback(continuation))
        }
    }

    /**
     * Logs the error. For AuthorizationFailed only, it records the offline key whose slot equals
     * the LockInfo's current handshake key index, so isValid rejects that key on the next attempt.
     * Slot 0 is never recorded. The continuation resumes with a Failure whose message is the error
     * name, which isRetryableConnection compares against OutOfRange.
     */
    private fun handleGetConnectionError(
        error: AugustBluetoothManager.GetConnectionError,
        lockInfo: LockInfo,
        cont: CancellableContinuation<AuResult<AugustBluetoothAgent>>
    ) {
        Log.e(TAG, "Failed to get ble connection ${error::class.java.simpleName}")
        Log.e(TAG, error.name)

        if (error.name == AugustBluetoothManager.GetConnectionError.AuthorizationFailed.name) {
            Log.d(TAG, "Invalid handshake key detected")
            val currentHandshakeKeyIndex = lockInfo.handshakeKeyIndex
            lock.offlineKeys?.loaded?.find { it.slot == currentHandshakeKeyIndex && it.slot != 0 }?.let {
                invalidKeysList.add(it)
                Log.d(TAG, "Marking the bad key at slot ${it.slot} for deletion")
            }
        }
        cont.resume(AuResult.Failure(Exception(error.name)))
    }

    /**
     * A Failure counts as worth retrying unless its message is the OutOfRange error name, and a
     * Success is never retried. For example, a Failure from AuthorizationFailed is retried, while
     * one from OutOfRange ends retryOpen at once.
     */
    internal fun AuResult<JSONObject>.isRetryableConnection(): Boolean {
        return  if(this is AuResult.Failure && (this.error.message != AugustBluetoothManager.GetConnectionError.OutOfRange.name)) {
            true
        } else {
            false
        }
    }

    /**
     * A key is usable only if it has key bytes and invalidKeysList does not contain it.
     */
    private val OfflineKey.isValid: Boolean
        get() = key != null && !invalidKeysList.contains(this)

    /**
     * @return [AuResult] containing an [LockPosition] indicating the current position of the lock
     * or an [Exception] if an error occurred
     */
    override suspend fun open(): AuResult<LockPosition> {
        val result = try {
            withTimeout(60_000) {
                retryOpen()
            }.also {
                // invalidKeysList is cleared only when retryOpen returns a result, so rejected
                // keys are forgotten before the next open; if retryOpen throws, they remain.
                invalidKeysList.clear()
            }
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
        return when (result) {
            is AuResult.Success -> {
                // These reads run after the try block. valueOf needs lockState to equal a
                // LockPosition constant name exactly.
                val lockState = result.value.getJSONObject("payload").getString("lockState")
                AuResult.Success(LockPosition.valueOf(lockState))
            }
            is AuResult.Failure -> AuResult.Failure(result.error)
        }
    }

    // Retries while the result is a retryable connection failure or an exception was thrown,
    // waiting shortDelay between attempts.
    private suspend fun retryOpen(times: Int = 2, shortDelay: Long = 1000): AuResult<JSONObject> {
        // A times value of zero or less means one plain attempt, whose exceptions propagate
        // unchanged.
        if (times < 1) {
            return connectAndGetStatus()
        }
        var lastError: Exception? = null
        var lastReturnValue: AuResult<JSONObject>? = null
        var attempt = 0
        // Each attempt counts once, whether it returned a retryable failure or threw, and there is
        // no delay after the last one. With times 2 and shortDelay 1000: a retryable failure, a
        // 1000 ms wait, a second retryable failure, then the loop ends and that failure is
        // returned.
        while (attempt < times) {
            try {
                val result = connectAndGetStatus()
                lastReturnValue = result
                if (!result.isRetryableConnection()) {
                    return result
                }
                attempt++
                if (attempt < times && shortDelay > 0) {
                    delay(shortDelay)
                }
                lastError = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                Log.e("SDK-Utils", "Cancellation Exception due to $e")
                attempt++
                if (attempt < times && shortDelay > 0) {
                    delay(shortDelay)
                }
                lastError = e
            }
        }
        // A result from any attempt is preferred over an exception. If the first attempt returned
        // a retryable failure and the second threw, the first failure is returned. Only when every
        // attempt threw does this throw, using lastError with a fallback message that names the
        // attempt count.
        return lastReturnValue ?: throw (lastError.orDefault("Execution failed after $times attempts"))
    }

    /**
     * Chains getAgent and getStatus. A failed agent lookup is returned as it is, while getStatus
     * runs on the new agent and its exceptions propagate to retryOpen, which counts them as failed
     * attempts.
     */
    private suspend fun connectAndGetStatus(): AuResult<JSONObject> {
        val agentResult = getAgent()
        if (agentResult !is AuResult.Success) {
            // The cast holds because AuResult has only Success and Failure here, as the exhaustive
            // when expressions in this class show.
            return agentResult as AuResult.Failure
        }
        bleAgent = agentResult.value
        return AuResult.Success(getStatus(bleAgent!!))
    }

    /**
     * Turns the module-info reply into an ExternalModuleInfo. moduleType is uppercased and looked
     * up in SupportedModuleType; for example, abc is looked up as ABC. A moduleStatus equal to
     * MODULE_STATUS_JOINED sets the joined flag. An agent error, a missing or mistyped field, an
     * unknown type name or a null lock id each end as a Failure.
     */
    private inner class WifiProvisioningCallback(private val cont: CancellableContinuation<AuResult<ExternalModuleInfo>>) :
        AugustBluetoothConnection.ResponseCallback {
        override fun onResponse(response: JSONObject?, error: BluetoothException?) {
            if (error != null) {
                cont.resume(AuResult.Failure(error))
                return
            }
            try {
                val payload = response!!.get("payload") as JSONObject

                val coordinator =
                    SupportedModuleType.valueOf((payload.get("moduleType") as String).uppercase())
                val status =
                    (payload.get("moduleStatus") as String) == "MODULE_STATUS_JOINED"
                val coordinatorInfo = ExternalModuleInfo(
                    coordinator,
                    lock.id!!,
                    lock.serial,
                    status
                )
                cont.resume(AuResult.Success(coordinatorInfo))
            } catch (e: Exception) {
                cont.resume(AuResult.Failure(e))
            }
        }
    }

    companion object {
        internal val TAG = LockConnection::class.java.simpleName
        /**
         * The fixed code that executeRegister400BioFingerprintCommands sends for fingerprint
         * slots.
         */
        const val DEFAULT_FINGERINT_CODE = "0000"
        /**
         * Sent as the auto-lock duration when auto-lock is turned off.
         */
        private const val DEFAULT_ACCESS_ALWAYS_SCHEDULE_TIME = 0
        /**
         * Converts an agent reply to the Gson tree type by reserialising the org.json object; an
         * error takes precedence over the payload. BleResponseHandler and the empty
         * acknowledgements in executeCommand build their results here.
         */
        internal fun bleResponse(result: JSONObject?, error: Throwable?): AuResult<JsonObject> {
            return if (error != null) {
                AuResult.Failure(error)
            } else {
                AuResult.Success(Gson().fromJson(result?.toString(), JsonObject::class.java))
            }
        }

        /**
         * Any result string other than FAILED counts as success and returns the action that was
         * requested, not one read from the reply.
         */
        private fun lockResponse(lockAction: LockAction, lockActionResult: LockActionResult): AuResult<*> {
            return if (lockActionResult.result != "FAILED") {
                AuResult.Success(lockAction)
            } else {
                AuResult.Failure(Throwable(lockActionResult.errorString))
            }
        }
    }

    /**
     * Adapts both the agent's ResponseCallback and the plain function form to one continuation, so
     * the same object can be passed to either kind of agent method.
     */
    private class BleResponseHandler(
        private val continuation: CancellableContinuation<AuResult<*>>
    ) : (JSONObject?, Throwable?) -> Unit, AugustBluetoothConnection.ResponseCallback {
        override fun onResponse(incomingPacket: JSONObject?, error: BluetoothException?) = invoke(incomingPacket, error)

        override fun invoke(jsonResult: JSONObject?, error: Throwable?) {
            continuation.resume(
                bleResponse(jsonResult, error)
            )
        }
    }

    private class LockActionResponseHandler(
        private val continuation: CancellableContinuation<AuResult<*>>
    ) : (LockAction, LockActionResult) -> Unit {
        /**
         * Resumes the continuation with lockResponse's verdict on one lock-action reply.
         */
        override fun invoke(lockAction: LockAction, lockActionResult: LockActionResult) {
            continuation.resume(
                lockResponse(lockAction, lockActionResult)
            )
        }
    }

    @Throws(BluetoothException::class, BackendServerException::class, InterruptedException::class)
    internal suspend fun getAgentForTest(): AuResult<AugustBluetoothAgent> {
        // Exposes getAgent, unchanged, to tests.
        return getAgent()
    }

    /**
     * Makes the same connectivity check as getStatus, but runs on the connection's dispatcher. It
     * sends the door-and-lock state request and suspends until LockConnectionGetDoorStateCallback
     * receives the reply.
     */
    suspend fun getDoorState(augustBluetoothAgent: AugustBluetoothAgent): JSONObject {
        return withContext(coroutineContext) {
            if (!isConnected) {
                Log.d("LockConnection", "ble is $bleAgent")
                throw IllegalStateException("it is not connected")
            }
            suspendCancellableCoroutine { continuation ->
                augustBluetoothAgent.sendGetDoorAndLockState(LockConnectionGetDoorStateCallback(continuation))
            }
        }
    }

    /**
     * Starts or reuses a background loop that sends NoOp every 20 seconds while the job is active
     * and the connection is open, and returns a flow of its outcomes. The loop runs in its own
     * scope with a SupervisorJob, so it outlives the caller and stops only through close, a lost
     * connection or a thrown exception. Calls made while the loop runs return the same flow
     * without starting another loop.
     */
    fun keepAlive(): AuResult<Flow<Boolean>> {
        if (!isConnected) {
            return AuResult.Failure(IllegalStateException("Connection is not open"))
        }
        val existing = nopJob.get()
        // An absent or finished job is replaced; a running one is reused.
        if (existing == null || !existing.isActive) {
            val scope = CoroutineScope(SupervisorJob() + coroutineContext)
            val job = scope.launch {
                var error: Exception? = null
                try {
                    // send reports a failed NoOp as an AuResult rather than throwing, so only
                    // thrown exceptions reach the error path. A lost connection just ends the loop
                    // without emitting false.
                    while (isActive && isConnected) {
                        send(Command.NoOp)
                        _keepAliveEvents.emit(true)
                        delay(20_000)
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    error = e
                }
                if (error != null) {
                    Log.e(TAG, "keepAlive NoOp failed, closing connection: ${error.message}")
                    _keepAliveEvents.emit(false)
                    // close cancels nopJob, which is this very job; NonCancellable lets the
                    // release finish anyway.
                    withContext(NonCancellable) { close() }
                }
                Log.d(TAG, "keepAlive loop ended for lock ${lock.id}")
            }

            nopJob.set(job)
        }
        return AuResult.Success(_keepAliveEvents.asSharedFlow())
    }

    /**
     * Puts the lock into enrollment or unenrollment mode using calls that expect no reply, so
     * Success(true) means only that the request was sent without throwing. A missing agent fails
     * with "not connected".
     */
    suspend fun smartModuleInclusionCommand(include: Boolean): AuResult<*> {
        return withContext(coroutineContext) {
            suspendCancellableCoroutine<AuResult<*>> { continuation ->
                bleAgent?.let { bleAgent ->
                    try {
                        if (include) {
                            bleAgent.putLockIntoEnrollmentModeNoResponse()
                            Log.d(TAG, "Command Sent is putLockIntoEnrollmentMode")
                        } else {
                            bleAgent.putLockIntoUnenrollmentModeNoResponse()
                            Log.d(TAG, "Command Sent is putLockIntoUnenrollmentMode")
                        }
                        continuation.resume(AuResult.Success(true))
                    } catch (exception: Exception) {
                        continuation.resume(AuResult.Failure(exception))
                    }
                } ?: continuation.resume(AuResult.Failure(IllegalStateException("it is not connected")))
            }
        }
    }

    /**
     * Maps four credential commands onto the two-byte slot calls, always with the Fingerprint type
     * and, where a code is needed, DEFAULT_FINGERINT_CODE. Set and schedule use dedicated callback
     * classes, while commit and delete reply through BleResponseHandler. Exceptions thrown while
     * sending become LOCK_UNKNOWN_ERROR failures, and any other command is rejected as
     * UNSUPPORTED_COMMAND.
     */
    suspend fun executeRegister400BioFingerprintCommands(command: Command): AuResult<*> {
        Log.d(TAG, "Command Sent is $command")
        return withContext(coroutineContext) {
            try {
                suspendCancellableCoroutine<AuResult<*>> { cont ->
                    bleAgent?.run {
                        try {
                            when {
                                command is Command.SetCredential -> {
                                    sendSetKeypadKeySlotTwoBytes(
                                        DEFAULT_FINGERINT_CODE,
                                        command.credential.slot,
                                        Credential.Type.Fingerprint,
                                        LockConnectionExecuteRegister400Callback1(cont)
                                    )
                                }
                                command is Command.SetCredentialSchedule -> {
                                    // Passes fixed values for the schedule's type and both times
                                    // instead of data from the credential; only the slot comes
                                    // from the command.
                                    sendSetKeycodeScheduleTwoBytes(
                                        command.credential.slot,
                                        Credential.Type.Fingerprint,
                                        (-128).toByte(),
                                        0,
                                        0,
                                        LockConnectionExecuteRegister400Callback2(cont)
                                    )
                                }
                                command is Command.CommitCredential -> {
                                    sendSetCommitKeycodeTwoBytes(
                                        DEFAULT_FINGERINT_CODE,
                                        command.credential.slot,
                                        Credential.Type.Fingerprint,
                                        BleResponseHandler(cont)
                                    )
                                }
                                command is Command.DeleteCredential -> {
                                    sendSetKeycodeClearTwoBytes(
                                        command.credential.slot,
                                        Credential.Type.Fingerprint,
                                        BleResponseHandler(cont)
                                    )
                                }
                                else -> {
                                    cont.resume(AuResult.Failure(
                                        AugustInternalOperationException(InternalOperationErrorCode.UNSUPPORTED_COMMAND,
                                        "Invalid Bluetooth Command"
                                    )))
                                }
                            }
                        } catch (ex: java.lang.Exception) {
                            Log.e(TAG, "Error Sending 400 Bio Commands due to ${ex.message}")
                            cont.resume(AuResult.Failure(
                                AugustInternalOperationException(
                                    InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                                    ex.toString(), ex)
                            ))
                        }
                    } ?: cont.resume(AuResult.Failure(IllegalStateException("it is not connected")))
                }
            } catch (e: java.lang.Exception) {
                // Exceptions that escape the suspension itself are returned as LOCK_UNKNOWN_ERROR
                // failures rather than rethrown.
                Log.e(TAG,"Error due to exception $e")
                return@withContext AuResult.Failure(
                    AugustInternalOperationException(
                        InternalOperationErrorCode.LOCK_UNKNOWN_ERROR,
                        e.toString(), e)
                )
            }
        }
    }

    /**
     * Runs firmware-update protocol steps. The ...AndWait calls return synchronously, so each
     * branch resumes right after the agent returns. Command replies are passed through as JSON,
     * data chunks are reduced to a DataStatus, and any thrown exception becomes a Failure carrying
     * it.
     */
    suspend fun firmwareUpdateCommands(command: Command): AuResult<*> {
        return withContext(coroutineContext) {
            try {
                suspendCancellableCoroutine<AuResult<*>> { cont ->
                    bleAgent?.run {
                        try {
                            when (command) {
                                is Command.sendJovianCommandAndWait -> {
                                    sendJupiterOtaCommandAndWait(
                                        command.protocolCommand
                                    ).run {
                                        cont.resume(AuResult.Success(
                                            this
                                        ))
                                    }
                                }
                                is Command.sendJovianPayload -> {
                                    sendJupiterOtaDataAndWait(
                                        command.payload
                                    ).run {
                                        // optInt yields 0 when status is absent. A code that
                                        // DataStatus.fromCode does not recognise gives null, and
                                        // therefore a Failure that names the lock.
                                        EuropaFirmwareUpdateTask.DataStatus.fromCode(this.optInt("status"))?.let { cont.resume(AuResult.Success(it)) }
                                            ?: cont.resume(AuResult.Failure(Error("Error: Data Status Received on Sending OTA data is null for ${lock.id}")))
                                    }
                                }
                                is Command.sendJovianCommandWithBytePayload -> {
                                    sendJupiterOtaCommandAndWait(
                                        command.protocolCommand,
                                        command.payload
                                    ).run {
                                        cont.resume(
                                            AuResult.Success(
                                                this
                                            )
                                        )
                                    }
                                }
                                is Command.SendSetParamAndWait -> {
                                    // Waits for the parameter write and reports Success(Unit)
                                    // without examining a reply.
                                    sendSetParameterAndWait(command.param, command.value)
                                    cont.resume(
                                        AuResult.Success(Unit)
                                    )
                                }
                                else -> cont.resume(
                                    AuResult.Failure(IllegalArgumentException("Unknown Command Type for OTA"))
                                )
                            }
                        } catch (ex: java.lang.Exception) {
                            cont.resume(AuResult.Failure(ex))
                        }
                    } ?: cont.resume(AuResult.Failure(IllegalStateException("it is not connected")))
                }
            } catch (e: java.lang.Exception) {
                // Exceptions that escape the suspension are returned as a Failure rather than
                // rethrown.
                return@withContext AuResult.Failure(e)
            }
        }
    }

    /**
     * Reads external module details. Module info is parsed by WifiProvisioningCallback into an
     * ExternalModuleInfo, and the serial-number request uses WifiProvisioningResponseCallback.
     * Other commands and a missing agent fail immediately, and exceptions thrown while sending
     * become a Failure carrying them.
     */
    suspend fun wifiProvisioningCommands(command: Command): AuResult<*> {
        Log.d(TAG, "Command sent is $command")
        return withContext(coroutineContext) {
            suspendCancellableCoroutine<AuResult<*>> {cont ->
                bleAgent?.let {
                    try {
                        when (command) {
                            is Command.GetModuleInfo -> {
                                it.getCurrentModuleInfo(
                                    WifiProvisioningCallback(
                                        cont
                                    )
                                )
                            }
                            is Command.GetExternalModuleSerialNumber -> {
                                it.getCurrentModuleSerialNumber(WifiProvisioningResponseCallback(cont))
                            }
                            else -> {
                                cont.resume(AuResult.Failure(
                                    IllegalArgumentException("Invalid Command for wifi Provisioning")
                                ))
                            }
                        }

                    } catch (ex: java.lang.Exception) {
                        cont.resume(AuResult.Failure(ex))
                    }
                } ?: cont.resume(AuResult.Failure(IllegalStateException("it is not connected")))
            }
        }
    }
}
