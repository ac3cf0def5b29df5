/*
 * Connects the TELMEREX SDK to the app's add-key, synchronization and file-event delegates, and
 * logs each step through LogsRepository. addKey looks up a neon file by path and updates its
 * parameters. The SDK then reports the outcome through onNotice, which sets keySent, reports Sent
 * or Failed and starts provisioning again after a delay. synchronize and that delayed restart both
 * end in onStatusChanged, which reports keySent as the pending flag and then resets it. Reader
 * callbacks (onResponse, onFieldUpdate, onFieldWrite, onFieldSelect) and onFieldChange log the
 * file and forward a converted key to fileEventsDelegate only while one is set.
 */
package com.sollavia.sdk.feature.backend.manager

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.core.extensions.toMainKey
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.BackendSynchronizeDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.assets.MultiVirtualKey
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.AddKeyResponse
import com.sollavia.sdk.domain.response.BackendSynchronizationResponse
import com.sollavia.sdk.domain.response.error.AddKeyError
import com.sollavia.sdk.domain.response.error.SynchronizeError
import com.sollavia.sdk.feature.parser.TelmerexParser
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.SdkErrorReason
import com.telmerex.mobile.sdk.api.types.SdkErrorReason.SdkError
import sdk.contract.ErrorStatus
import sdk.contract.NeonFile
import sdk.contract.RawPayload
import contract.NeonFileParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bridges the TELMEREX SDK callbacks to the app's delegates. Every backend event is logged through
 * logsRepository, and the outcome is passed on to whichever delegate is set. addKeyDelegate and
 * synchronizeDelegate are lateinit, so addKey and setSynchronizeDelegate must run before any
 * callback that reads them. Otherwise Kotlin throws UninitializedPropertyAccessException.
 */
class TelmerexBackendImpl(
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper,
    private val context: Context,
    private val telmerexParser: TelmerexParser
) : TelmerexBackend {

    /**
     * Only onNotice sets this to true, after a successful add. A successful onStatusChanged clears
     * it once it has reported it, and a failed onNotice also clears it. A failed sync leaves it
     * unchanged, so the next successful sync still reports pending = true.
     */
    private var keySent: Boolean = false
    /**
     * Set only by setSynchronizeDelegate. onStatusChanged reads it on both branches, and nothing
     * in this class checks whether it has been set.
     */
    private lateinit var synchronizeDelegate: BackendSynchronizeDelegate
    /**
     * Set by addKey at the start of each call, so a later addKey replaces the target of every
     * pending initialize and onNotice result.
     */
    private lateinit var addKeyDelegate: AddKeyDelegate
    /**
     * Nullable, unlike the other two delegates. Every read uses ?., so file events that arrive
     * after release or clearFileEventsDelegate are dropped silently.
     */
    private var fileEventsDelegate: FileEventsDelegate? = null

    /**
     * Turns the current set of REJECTED neon files into an add-key verdict: an empty set means
     * Added, any other set means Rejected.
     */
    @Throws(SdkException::class)
    override fun initialize() {
        // This call can throw SdkException, which is not caught here but passed to the caller, as
        // the @Throws annotation declares.
        val files = telmerexWrapper.getNeonFilesByState(NeonFileState.REJECTED)
        if (files.isEmpty()) {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.INFO,
                method = "checkAddKey",
                data = mapOf("status" to "keyAdded"),
                direction = Direction.INPUT
            )
            // An empty REJECTED list is treated as success even if no add was ever requested.
            addKeyDelegate.addKeyComplete(AddKeyResponse.Added)
        } else {
            // This flag tells the two Rejected causes apart in the logs. The delegate receives
            // Rejected either way.
            var requestMacFiles = false
            files.forEach {
                // The match is on the exact path string. Each REJECTED file with this path logs
                // and calls addKeyComplete(Rejected) once, so two such files give two calls.
                if (it.path == "requestMAC") {
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.CLOUD,
                        type = LogType.WARNING,
                        method = "checkAddKey",
                        data = mapOf("status" to "keyRejected"),
                        direction = Direction.INPUT
                    )
                    addKeyDelegate.addKeyComplete(AddKeyResponse.Rejected)
                    requestMacFiles = true
                }
            }
            // Reached when there are rejected files but none has the path "requestMAC". The only
            // difference from the branch above is the "addKeyRejectedFail" log status.
            if (!requestMacFiles) {
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.CLOUD,
                    type = LogType.WARNING,
                    method = "checkAddKey",
                    data = mapOf("status" to "addKeyRejectedFail"),
                    direction = Direction.INPUT
                )
                addKeyDelegate.addKeyComplete(AddKeyResponse.Rejected)
            }
        }
    }

    /**
     * Starts an add-key request. A found file gets its parameters updated, and the final
     * Sent/Failed comes later through onNotice. A missing file or a thrown exception is reported
     * to the delegate right away as AddKeyResponse.Error.
     */
    override fun addKey(
        keyName: String,
        params: Map<String, String>,
        delegate: AddKeyDelegate
    ) {
        // The delegate is stored before any work, so the catch block below and the later onNotice
        // and initialize callbacks all report to this caller.
        addKeyDelegate = delegate
        // Each map entry becomes one NeonFileParam(key, value), in the map's iteration order. An
        // empty map sends an empty list.
        val formatParams = arrayListOf<NeonFileParam>()
        params.forEach { (key, value) ->
            formatParams.add(NeonFileParam(key, value))
        }
        try {
            // searchNeonFile catches its own exceptions and returns null. A failure while listing
            // files therefore ends up in the DIGITAL_KEY_NOT_FOUND branch, not in the catch below.
            val foundFile = searchNeonFile(keyName)
            if (foundFile != null) {
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.CLOUD,
                    type = LogType.INFO,
                    method = "addKey",
                    data = mapOf("status" to "keySented"),
                    direction = Direction.OUTPUT
                )
                // Only this call can reach the catch block from inside the try. No response is
                // sent here on success; the delegate hears about it when onNotice fires.
                telmerexWrapper.updateNeonFileParams(foundFile, formatParams)
            } else {
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.CLOUD,
                    type = LogType.WARNING,
                    method = "addKey",
                    data = mapOf("status" to "digitalKeyNotFound"),
                    direction = Direction.OUTPUT
                )
                // The message comes from the app's string resources, so its text depends on the
                // device locale.
                val errorMessage = context.getString(R.string.digitalKeyNotFound)
                addKeyDelegate.addKeyComplete(
                    AddKeyResponse.Error(
                        error = AddKeyError(AddKeyError.ErrorType.DIGITAL_KEY_NOT_FOUND, errorMessage)
                    )
                )
            }
        } catch (exception: Exception) {
            // This resource text is used in two places: as the fallback message when the exception
            // carries no usable status, and as the only text that is logged.
            val errorMessage = context.getString(R.string.recoveringFilesError)
            // Exceptions that are not SdkException, and SdkExceptions whose status is null, skip
            // the tables below and fall through to the ?: fallback, giving GENERAL_ERROR with
            // errorMessage.
            val error = (exception as? SdkException)?.status?.let {
                when (it.reason?.type) {
                    // Each SdkError value maps one-to-one to an AddKeyError.ErrorType with a fixed
                    // English message. A null reason, a null sdkError or any value not listed
                    // becomes GENERAL_ERROR "General error".
                    SdkErrorReason.Type.SDK_ERROR -> {
                        when (it.reason?.sdkError) {
                            // OK is mapped like the other values, so a thrown exception whose
                            // status carries OK still reaches the delegate as an
                            // AddKeyResponse.Error of type OK.
                            SdkError.OK ->
                                AddKeyError(AddKeyError.ErrorType.OK, "Signals success (no error)")
                            SdkError.GENERAL_ERROR ->
                                AddKeyError(
                                    AddKeyError.ErrorType.GENERAL_ERROR,
                                    "SDK has detected an error"
                                )
                            SdkError.WRONG_PARAMETER ->
                                AddKeyError(
                                    AddKeyError.ErrorType.WRONG_PARAMETER,
                                    "SDK can not handle the parameter"
                                )
                            SdkError.NOT_STARTED ->
                                AddKeyError(AddKeyError.ErrorType.NOT_STARTED, "SDK has not been started")
                            SdkError.NEON_FILE_NOT_FOUND ->
                                AddKeyError(
                                    AddKeyError.ErrorType.FILE_NOT_FOUND,
                                    "The TELMEREX neon file was not found"
                                )
                            SdkError.NEON_FILE_IN_WRONG_STATE ->
                                AddKeyError(
                                    AddKeyError.ErrorType.FILE_IN_WRONG_STATE,
                                    "The TELMEREX neon file has a wrong state (e.g. not activated)"
                                )
                            SdkError.RF_INTERFACE_NOT_REGISTERED ->
                                AddKeyError(
                                    AddKeyError.ErrorType.INTERFACE_NOT_REGISTERED,
                                    "The RF interface is not registered for this LC Mobile App ID"
                                )
                            SdkError.BACKEND_CONFIGURATION_ERROR ->
                                AddKeyError(
                                    AddKeyError.ErrorType.BACKEND_CONFIG_ERROR,
                                    "The back-end detected a configuration error"
                                )
                            SdkError.BACKEND_COMMUNICATION_ERROR ->
                                AddKeyError(
                                    AddKeyError.ErrorType.BACKEND_COMMUNICATION_ERROR,
                                    "The back-end had a communication error"
                                )
                            SdkError.SDK_NOT_REGISTERED ->
                                AddKeyError(
                                    AddKeyError.ErrorType.SDK_NOT_REGISTERED,
                                    "The SDK is not registered to TELMEREX Connect"
                                )
                            SdkError.LC_MESSAGE_QUEUE_FULL ->
                                AddKeyError(
                                    AddKeyError.ErrorType.LC_MESSAGE_QUEUE_FULL,
                                    "The SDK Queue for LC Message is full."
                                )
                            SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL ->
                                AddKeyError(
                                    AddKeyError.ErrorType.LC_MESSAGE_QUEUE_BACKEND_FULL,
                                    "The SDK Queue for LC Message for Backend is full."
                                )
                            SdkError.PASSWORD_QUEUE_FULL ->
                                AddKeyError(
                                    AddKeyError.ErrorType.PASSWORD_QUEUE_FULL,
                                    "The SDK Queue for Passwords is full."
                                )
                            SdkError.DEVICE_STORAGE_FULL ->
                                AddKeyError(
                                    AddKeyError.ErrorType.DEVICE_STORAGE_FULL,
                                    "The storage on the device is full."
                                )
                            else ->
                                AddKeyError(AddKeyError.ErrorType.GENERAL_ERROR, "General error")
                        }
                    }
                    // Backend errors share one table of numeric backend codes. Any code not
                    // listed becomes GENERAL_ERROR.
                    SdkErrorReason.Type.BACKEND_ERROR -> {
                        // Several codes can share one ErrorType. For example 40013 and 49025 both
                        // become NOT_ALLOWED_REQUEST, while 49001 becomes SDK_NOT_REGISTERED, the
                        // same type the SDK_ERROR table uses.
                        when (it.reason?.errorCode) {
                            40013, 49005, 49018, 49025 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.NOT_ALLOWED_REQUEST,
                                    "The user is not allowed to execute this request - only the Techuser which was created and displayed when creating the according MobileApp in ControlCenter is valid."
                                )
                            49001 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.SDK_NOT_REGISTERED,
                                    "The registered mobile app instance could not be found in the system."
                                )
                            49012 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.ALREADY_DEPLOYED,
                                    "RequestAdd is not possible because a corresponding file is already deployed."
                                )
                            49034 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.FILE_DEFINITION_NOT_EXISTS,
                                    "The required File Definition with the passed projectId and fileDefinitionName does not exist."
                                )
                            49035 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.UNREGISTER_USER,
                                    "No initiated registration found. InitiateRegistration must be called before the register call."
                                )
                            80011 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.INTERNAL_SERVER_ERROR,
                                    "Internal Server Error: The data queued for the sync is too large to be serialized and cannot be sent. Please contact support."
                                )
                            69900 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.INCONSISTENT_DATABASE_ENTRY,
                                    "Inconsistent database entry. Please contact TELMEREX support."
                                )
                            89100 ->
                                AddKeyError(
                                    AddKeyError.ErrorType.UNEXPECTED_ERROR,
                                    "Unexpected error - please contact TELMEREX Support."
                                )
                            else -> AddKeyError(AddKeyError.ErrorType.GENERAL_ERROR, "General error")
                        }
                    }
                    else ->
                        AddKeyError(AddKeyError.ErrorType.GENERAL_ERROR, "General error")
                }
            } ?: AddKeyError(AddKeyError.ErrorType.GENERAL_ERROR, errorMessage)
            // The log always records type "GENERAL_ERROR" and the resource message, whatever error
            // the tables chose. The mapped type and text reach only the delegate.
            logsRepository.saveErrorLog(
                errorModel = ErrorModel(
                    className = "TelmerexBackendImpl",
                    function = "addKey",
                    type = "GENERAL_ERROR",
                    text = errorMessage
                )
            )
            // A caught failure always ends the request here with Error. No onNotice is expected
            // for it.
            addKeyDelegate.addKeyComplete(AddKeyResponse.Error(error = error))
        }
    }

    /**
     * Fire-and-forget: the result is not returned here but delivered later to synchronizeDelegate
     * through onStatusChanged.
     */
    override fun synchronize() {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.CLOUD,
            type = LogType.INFO,
            method = "synchronize",
            data = mapOf("status" to "launchSynchronization"),
            direction = Direction.OUTPUT
        )
        // onNotice calls this same method after a successful add, so one synchronize call can be
        // followed by more onStatusChanged results than were requested.
        telmerexWrapper.startProvisioning()
    }

    /**
     * Must be called before any sync result arrives, because onStatusChanged reads the lateinit
     * field without a check.
     */
    override fun setSynchronizeDelegate(delegate: BackendSynchronizeDelegate) {
        synchronizeDelegate = delegate
    }

    /**
     * Returns the first file whose path equals id exactly, searching AVAILABLE files before
     * REJECTED ones. It returns null if nothing matches or if either lookup throws.
     */
    private fun searchNeonFile(id: String): NeonFile? {
        return try {
            // Both lookups run every time, and the + keeps their order. If the same path is in
            // both states, the AVAILABLE file wins.
            val files = telmerexWrapper.getNeonFilesByState(NeonFileState.AVAILABLE) +
                telmerexWrapper.getNeonFilesByState(NeonFileState.REJECTED)
            files.firstOrNull { neonFile -> neonFile.path == id }
        } catch (exception: Exception) {
            // The message is the resource text followed by the exception's toString(). Note that
            // className here is "TelmerexBackend", while addKey logs "TelmerexBackendImpl".
            logsRepository.logErrorNow(
                className = "TelmerexBackend",
                method = "searchNeonFile",
                errorCode = "GENERAL_ERROR",
                message = context.getString(R.string.searchNeonFileError) + exception
            )
            null
        }
    }

    /**
     * Replaces any earlier delegate. Every file-event callback after this goes to the new one.
     */
    override fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate) {
        this.fileEventsDelegate = fileEventsDelegate
    }

    /**
     * Stops forwarding file events. The connection itself belongs to the TELMEREX SDK.
     */
    override fun release() {
        // Does the same as clearFileEventsDelegate. Neither touches addKeyDelegate or
        // synchronizeDelegate.
        fileEventsDelegate = null
    }

    /**
     * Receives each provisioning result. A null status counts as a failure, and both outcomes are
     * passed to synchronizeDelegate.
     */
    @Throws(SdkException::class)
    override fun onStatusChanged(status: ErrorStatus?) {
        // A non-null status that is not successful and a null status both take the else branch.
        // They differ only in the error they build.
        if (status != null && status.isSuccessful) {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.INFO,
                method = "backendSynchronizeDoneEvent",
                data = mapOf("status" to "backendSyncDoneSuccess"),
                direction = Direction.INPUT
            )
            // Success carries keySent as its pending value. This is true when a key was sent since
            // the last sync result.
            synchronizeDelegate.backendSynchronizeComplete(
                response = BackendSynchronizationResponse.Success(
                    pending = keySent
                )
            )
            // The reset happens after the delegate call, so the delegate sees the value from
            // before this result.
            this.keySent = false
        } else {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.WARNING,
                method = "backendSynchronizeDoneEvent",
                data = mapOf(
                    "status" to "backendSyncDoneFail",
                    "reason" to (status?.reason?.message ?: "")
                ),
                direction = Direction.INPUT
            )
            // The synchronize table differs from the addKey one: it adds 69800 and lacks 49012,
            // 49034, 49035 and 69900. Fallbacks use the text from status.reason?.message rather than a
            // fixed string.
            val error = if (status != null) {
                // This fallback text is used by every else arm below. If reason has no message,
                // the delegate gets the literal "General error".
                val message = status.reason?.message ?: "General error"
                // Example: a BACKEND_ERROR reason with errorCode 69800 gives
                // MOBILE_APP_LOST_OR_INVALID. The same code in addKey falls to GENERAL_ERROR.
                when (status.reason?.type) {
                    SdkErrorReason.Type.SDK_ERROR -> when (status.reason?.sdkError) {
                        SdkError.OK -> SynchronizeError(SynchronizeError.ErrorType.OK, "Signals success (no error)")
                        SdkError.GENERAL_ERROR -> SynchronizeError(SynchronizeError.ErrorType.GENERAL_ERROR, "SDK has detected an error")
                        SdkError.WRONG_PARAMETER -> SynchronizeError(SynchronizeError.ErrorType.WRONG_PARAMETER, "SDK can not handle the parameter")
                        SdkError.NOT_STARTED -> SynchronizeError(SynchronizeError.ErrorType.NOT_STARTED, "SDK has not been started")
                        SdkError.NEON_FILE_NOT_FOUND -> SynchronizeError(SynchronizeError.ErrorType.FILE_NOT_FOUND, "The TELMEREX neon file was not found")
                        SdkError.NEON_FILE_IN_WRONG_STATE -> SynchronizeError(SynchronizeError.ErrorType.FILE_IN_WRONG_STATE, "The TELMEREX neon file has a wrong state (e.g. not activated)")
                        SdkError.RF_INTERFACE_NOT_REGISTERED -> SynchronizeError(SynchronizeError.ErrorType.INTERFACE_NOT_REGISTERED, "The RF interface is not registered for this LC Mobile App ID")
                        SdkError.BACKEND_CONFIGURATION_ERROR -> SynchronizeError(SynchronizeError.ErrorType.BACKEND_CONFIG_ERROR, "The back-end detected a configuration error")
                        SdkError.BACKEND_COMMUNICATION_ERROR -> SynchronizeError(SynchronizeError.ErrorType.BACKEND_COMMUNICATION_ERROR, "The back-end had a communication error")
                        SdkError.SDK_NOT_REGISTERED -> SynchronizeError(SynchronizeError.ErrorType.SDK_NOT_REGISTERED, "The SDK is not registered to TELMEREX Connect")
                        SdkError.LC_MESSAGE_QUEUE_FULL -> SynchronizeError(SynchronizeError.ErrorType.LC_MESSAGE_QUEUE_FULL, "The SDK Queue for LC Message is full.")
                        SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL -> SynchronizeError(SynchronizeError.ErrorType.LC_MESSAGE_QUEUE_BACKEND_FULL, "The SDK Queue for LC Message for Backend is full.")
                        SdkError.PASSWORD_QUEUE_FULL -> SynchronizeError(SynchronizeError.ErrorType.PASSWORD_QUEUE_FULL, "The SDK Queue for Passwords is full.")
                        SdkError.DEVICE_STORAGE_FULL -> SynchronizeError(SynchronizeError.ErrorType.DEVICE_STORAGE_FULL, "The storage on the device is full.")
                        else -> SynchronizeError(SynchronizeError.ErrorType.GENERAL_ERROR, message)
                    }
                    // Example: errorCode 49012 is not in this table, so it becomes GENERAL_ERROR
                    // with the reason's own message instead of ALREADY_DEPLOYED.
                    SdkErrorReason.Type.BACKEND_ERROR -> when (status.reason?.errorCode) {
                        40013, 49005, 49018, 49025 -> SynchronizeError(SynchronizeError.ErrorType.NOT_ALLOWED_REQUEST, "The user is not allowed to execute this request - only the Techuser which was created and displayed when creating the according MobileApp in ControlCenter is valid.")
                        49001 -> SynchronizeError(SynchronizeError.ErrorType.SDK_NOT_REGISTERED, "The registered mobile app instance could not be found in the system.")
                        69800 -> SynchronizeError(SynchronizeError.ErrorType.MOBILE_APP_LOST_OR_INVALID, "Either the mobile app could not be found or the data provided is invalid, empty or non-existent.")
                        80011 -> SynchronizeError(SynchronizeError.ErrorType.INTERNAL_SERVER_ERROR, "Internal Server Error: The data queued for the sync is too large to be serialized and cannot be sent. Please contact support.")
                        89100 -> SynchronizeError(SynchronizeError.ErrorType.UNEXPECTED_ERROR, "Unexpected error - please contact TELMEREX Support.")
                        else ->
                            SynchronizeError(SynchronizeError.ErrorType.GENERAL_ERROR, message)
                    }
                    else -> SynchronizeError(SynchronizeError.ErrorType.GENERAL_ERROR, message)
                }
            } else {
                // With no status there is no reason to read, so the delegate gets GENERAL_ERROR
                // with an empty message.
                SynchronizeError(SynchronizeError.ErrorType.GENERAL_ERROR, "")
            }
            // Every failure is reported as exactly one Error response. Unlike the success branch,
            // keySent is not changed here.
            synchronizeDelegate.backendSynchronizeComplete(
                response = BackendSynchronizationResponse.Error(
                    error = error
                )
            )
        }
    }

    /**
     * Forwards a changed backend file to fileEventsDelegate. The log takes the file content as hex
     * and the display name.
     */
    override fun onFieldChange(neonFile: NeonFile?) {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.CLOUD,
            type = LogType.INFO,
            method = "backendFileChangedEvent",
            data = mapOf("status" to "backendFileChangedEvent",
                "id" to neonFile?.content?.toHex().toString(),
                "name" to neonFile?.displayName.toString()),
            direction = Direction.INPUT
        )
        // A null neonFile is forwarded as null, so the delegate has to handle a missing key.
        fileEventsDelegate?.backendFileChanged(neonFile?.toMainKey())
    }

    /**
     * Only logs the result of a remove request; no delegate is told. Both outcomes are logged with
     * LogType.INFO.
     */
    override fun onRemoveFileDone(status: ErrorStatus?) {
        if (status != null && status.isSuccessful) {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.INFO,
                method = "backendRequestRemoveFileDoneEvent",
                data = mapOf("status" to "keyDeleted"),
                direction = Direction.INPUT
            )
            return
        }
        // Reached for a null status or an unsuccessful one. status?.reason.toString() gives "null"
        // when the status or its reason is missing.
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.CLOUD,
            type = LogType.INFO,
            method = "backendRequestRemoveFileDoneEvent",
            data = mapOf(
                "status" to "keyDeletedFail",
                "reason" to status?.reason.toString()
            ),
            direction = Direction.INPUT
        )
    }

    /**
     * Result of the add-file request started by addKey. Success marks keySent, reports Sent and
     * schedules another provisioning run; failure clears keySent and reports Failed.
     */
    override fun onNotice(status: ErrorStatus?) {
        if (status != null && status.isSuccessful) {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.INFO,
                method = "backendRequestAddFileDoneEvent",
                data = mapOf("status" to "keySent"),
                direction = Direction.INPUT
            )
            // keySent is set before the delegate call and before the delayed provisioning, so the
            // next successful onStatusChanged reports pending = true.
            this.keySent = true
            addKeyDelegate.addKeyComplete(AddKeyResponse.Sent)
            // Synchronize again after a 5 second delay
            val scope = CoroutineScope(Dispatchers.IO)
            // A new scope is created for each successful notice, so two notices in a row schedule
            // two separate provisioning runs. Each result comes back through onStatusChanged.
            scope.launch {
                delay(5000)
                telmerexWrapper.startProvisioning()
            }
        } else {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.CLOUD,
                type = LogType.WARNING,
                method = "backendRequestAddFileDoneEvent",
                data = mapOf(
                    "status" to "addKeyFailed",
                    "reason" to status?.reason.toString()
                ),
                direction = Direction.INPUT
            )
            // Clearing the flag here means a failed add that follows an earlier successful one
            // makes the next sync report pending = false.
            this.keySent = false
            // This also reads the lateinit addKeyDelegate, so onNotice must not fire before addKey
            // has run once.
            this.addKeyDelegate.addKeyComplete(AddKeyResponse.Failed)
        }
    }

    /**
     * A reader read a file. It is logged as a PERIPHERAL event and forwarded to deviceReadFile.
     * rfInterface is not used.
     */
    override fun onResponse(neonFile: NeonFile?, rfInterface: RfInterface?) {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.PERIPHERAL,
            type = LogType.INFO,
            method = "readerReadFileEvent",
            data = mapOf(
                "status" to "readerReadFileEvent",
                "id" to neonFile?.content?.toHex().toString(),
                "name" to neonFile?.displayName.toString()
            ),
            direction = Direction.INPUT)
        // Dropped if there is no delegate. A null neonFile is passed on as null.
        fileEventsDelegate?.deviceReadFile(neonFile?.toMainKey())
    }

    /**
     * Logs a sub-file read, but only when the parser can read neonFile as a MultiVirtualKey.
     * Otherwise nothing is logged and no delegate is called.
     */
    override fun onFieldUpdate(subFile: RawPayload?, neonFile: NeonFile?, rfInterface: RfInterface?) {
        val readerReadSubFileEvent = "readerReadSubFileEvent"
        // Only MULTI_VIRTUAL_KEY is requested, and filterIsInstance also drops any other asset
        // type, so only the first MultiVirtualKey is used.
        neonFile?.let { file ->
            telmerexParser.createListAssets(
                listOf(file),
                listOf(KeyType.MULTI_VIRTUAL_KEY)
            )
                .filterIsInstance<MultiVirtualKey>()
                .firstOrNull()?.let {
                    val subKeys = it.subKeys
                    // The hex form of the sub-file bytes is the key used to match sub-keys by
                    // their keyFileId.
                    val subFileId = subFile?.bytes?.toHex()
                    val subKeysFiltered = subKeys.filter { subKeyId ->
                        subKeyId.keyFileId == subFileId
                    }
                    // Typed Any because keyId, keyName and the sub-key fields are put into the map
                    // as they are, not as strings.
                    val map = mutableMapOf<String, Any>()
                    map["status"] = readerReadSubFileEvent
                    map["id"] = it.keyId
                    map["name"] = it.keyName
                    map["type"] = "MULTI_VIRTUAL_KEY"

                    // Only the first matching sub-key is logged. With no match the entry still
                    // goes out, but without the three subKey* fields.
                    subKeysFiltered.firstOrNull()?.let { subKey ->
                        map["subKeyId"] = subKey.subFileId
                        map["subKeyName"] = subKey.name
                        map["subKeyType"] = KeyType.SUB_VIRTUAL_KEY.name
                    }
                    // Logged as a TELMEREX component event rather than a PERIPHERAL one.
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.TELMEREX,
                        type = LogType.INFO,
                        method = readerReadSubFileEvent,
                        data = map,
                        direction = Direction.INPUT
                    )
                }
        }
    }

    /**
     * Logs a sub-file write using the first asset of any KeyType the parser can build from
     * neonFile. subFile and rfInterface are not read.
     */
    override fun onFieldWrite(subFile: RawPayload?, neonFile: NeonFile?, rfInterface: RfInterface?) {
        val readerWriteSubFileEvent = "readerWriteSubFileEvent"
        neonFile?.let {
            // Every KeyType value is passed, so the first asset of whatever type the parser
            // returns first is logged. If the parser returns nothing, nothing is logged.
            telmerexParser.createListAssets(listOf(it), KeyType.values().asList())
                .firstOrNull()?.let {key ->
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.TELMEREX,
                        type = LogType.INFO,
                        method = readerWriteSubFileEvent,
                        data = mapOf(
                            "status" to readerWriteSubFileEvent,
                            "id" to key.keyId,
                            "name" to key.keyName,
                            "description" to key.keyDescription
                        ),
                        direction = Direction.INPUT
                    )
                }
        }
    }

    /**
     * The order matters: log the pending status, write only when telmerexWrapper.status is positive,
     * then always forward to the delegate.
     */
    override fun onFieldSelect(neonFile: NeonFile?, rfInterface: RfInterface?) {
        // The outer try covers getStatus and the first log. A failure there skips the write, is
        // logged under a different resource message, and does not stop the delegate call below.
        try {
            val numberMessage = telmerexWrapper.getStatus()
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.PERIPHERAL,
                type = LogType.INFO,
                method = "readerWriteFileEvent",
                data = mapOf(
                    "status" to "readerWriteFileEventPeding",
                    "id" to neonFile?.content?.toHex().toString(),
                    "numberMessage" to numberMessage.toString()
                ),
                direction = Direction.INPUT
            )
            // Zero or a negative count means no write, only the pending log entry.
            if (numberMessage > 0) {
                try {
                    // These fixed bytes are logged as hex before they are written, so the log
                    // shows exactly what was sent.
                    val data = byteArrayOf(0, 1, 0, 0)
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.PERIPHERAL,
                        type = LogType.INFO,
                        method = "readerWriteFileEvent",
                        data = mapOf(
                            "status" to "readerWriteFileEventSendData",
                            "data" to data.toHex()
                        ),
                        direction = Direction.INPUT
                    )
                    // neonFile can be null here and is passed on as it is. Any exception is caught
                    // by the inner catch.
                    telmerexWrapper.writeNeonFileData(data, neonFile)
                } catch (exception: Exception) {
                    // The inner catch records a failed write separately from a failed status read.
                    // Both use method name "readerWriteNeonFileEvent".
                    logsRepository.logErrorNow(
                        className = "TelmerexBackend",
                        method = "readerWriteNeonFileEvent",
                        errorCode = "GENERAL_ERROR",
                        message = context.getString(R.string.readerWriteFileEventFailSendData) + exception
                    )
                }
            }
        } catch (exception: Exception) {
            logsRepository.logErrorNow(
                className = "TelmerexBackend",
                method = "readerWriteNeonFileEvent",
                errorCode = "GENERAL_ERROR",
                message = context.getString(R.string.readerWriteFileEventFail) + exception
            )
        }
        // This runs after both try blocks whatever their outcome, so the delegate hears about the
        // selection even when the write failed.
        fileEventsDelegate?.deviceWriteFile(neonFile?.toMainKey())
    }

    /**
     * Does the same as release. After either call, file events are logged but no longer forwarded.
     */
    override fun clearFileEventsDelegate() {
        this.fileEventsDelegate = null
    }
}
