/*
 * Carries out the access operations: turning keys, audit logs files and configuration files on and
 * off, listing them, adding keys, synchronizing with the backend and reacting to messages from
 * telmerexManager. The key, file, list, add and synchronize operations first call
 * getAccessStartState. When the SDK is not started or not registered, they log a warning and
 * report an error to the delegate, or return an empty list. Otherwise they enable BLE and NFC
 * where needed and hand the work to telmerexManager. The allKeysActivated flag and three stored
 * delegates are shared state, filled by the setters and synchronize and read later by
 * backendSynchronizeResponse and handleMessage.
 */
package com.sollavia.sdk.feature.access.interactor

import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.AccessDelegate
import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.AuditLogsFilesProgressDelegate
import com.sollavia.sdk.core.responses.BackendSynchronizeDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.AnticloneStatus
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.assets.MultiVirtualKey
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.AccessResponse
import com.sollavia.sdk.domain.response.AddKeyResponse
import com.sollavia.sdk.domain.response.BackendSynchronizationResponse
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.HandleMessageType
import com.sollavia.sdk.domain.response.ProgressStatus
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.Security
import com.sollavia.sdk.domain.response.SynchronizationResponse
import com.sollavia.sdk.domain.response.error.AddKeyError
import com.sollavia.sdk.domain.response.error.SollaviaError
import com.sollavia.sdk.domain.response.error.SynchronizeError
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.anticlone.Anticlone
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor
import com.telmerex.mobile.sdk.api.types.RfInterface

/**
 * Class with access methods implementation
 */
class AccessInteractorImpl(
    private val anticlone: Anticlone,
    private val preferenceService: PreferenceService,
    private val telmerexManager: TelmerexManager,
    private val logsRepository: LogsRepository,
    private val utilsInteractor: UtilsInteractor
) : AccessInteractor, HandleMessageDelegate {

    /**
     * Raised to true only by activateAllKeys and activateKey, and only when the state is SUCCESS.
     * Cleared by key and file deactivation in that state, and by any HandleMessageType.Error.
     * handleMessage reports its negation as keysActivated and uses it to decide whether a
     * peripheral request must first activate keys.
     */
    private var allKeysActivated = false

    /**
     * Replaced on every synchronize call and never cleared. The backend callback started by addKey
     * also reports to whichever delegate synchronize stored last, or to nobody if synchronize was
     * never called.
     */
    private var synchronizeDelegate: SynchronizeDelegate? = null

    /**
     * Set only by setAccessDelegate; while null, access results from handleMessage are dropped
     * without any callback.
     */
    private var accessDelegate: AccessDelegate? = null

    /**
     * Receives the Progress messages handled in handleMessage; set and cleared by its own setter
     * and clearer.
     */
    private var auditLogsFilesProgressDelegate: AuditLogsFilesProgressDelegate? = null

    /**
     * A single callback object shared by synchronize and addKey, both of which pass it to
     * synchronizeBackend. Its outcome reaches the caller only through notifySynchronizeDelegate.
     */
    private val backendSynchronizeResponse: BackendSynchronizeDelegate =
        object : BackendSynchronizeDelegate {

            // On success it resets the internal time (clearing the block flag if set), enables BLE
            // and NFC, activates the project marker and logs how many multi virtual keys exist. It
            // then either connects or reports success. On error it may log out, then lets the
            // anticlone status pick the error sent to the delegate.
            override fun backendSynchronizeComplete(response: BackendSynchronizationResponse) {
                when (response) {
                    is BackendSynchronizationResponse.Success -> {
                        // Change internal time and reactive keys if need it
                        val oldKeysReactivated = checkReactivateKeys()

                        // BLE and NFC are switched on before the project marker activation that
                        // follows.
                        utilsInteractor.activateBle()
                        utilsInteractor.activateNfc()

                        // Activate project marker
                        telmerexManager.activateKeys(
                            keysTypes = listOf(KeyType.PROJECT_MARKER),
                            virtualKey = null,
                            delegate = object : ActivateKeysDelegate {
                                // The activation result is ignored, so a failed project marker
                                // activation never reaches the synchronize delegate.
                                override fun activateKeysComplete(response: SollaviaResponse) {
                                    // Do nothing here.
                                }

                            }
                        )

                        // Logger part only to have logs with keys readies
                        val keysReadyForANonAllow =
                            telmerexManager.filterKeysByType(listOf(KeyType.MULTI_VIRTUAL_KEY))
                        // The log stores only the count as text: for example, three multi virtual
                        // keys give "keysReadyToActive" = "3".
                        logsRepository.saveInfoLogDefaultDirection(
                            componentType = ComponentType.SDK,
                            type = LogType.INFO,
                            method = "synchronizeDidComplete",
                            data = mapOf(
                                "status" to "synchronizeDidComplete",
                                "keysReadyToActive" to keysReadyForANonAllow.size.toString(),
                                "type" to "MULTI_VIRTUAL_KEY"
                            )
                        )

                        // When the backend reports pending work, the code connects instead of
                        // notifying. In this branch no synchronizeComplete call is made here, so
                        // the delegate hears nothing from this path.
                        if (response.pending) {
                            telmerexManager.connect()
                        } else {
                            // oldKeysReactivated is true only when checkReactivateKeys found the
                            // block access flag set and cleared it.
                            if (oldKeysReactivated) {
                                // Old keys were reactivated during the backend synchronization
                                notifySynchronizeDelegate(
                                    SynchronizationResponse.Success(
                                        security = Security.REACTIVATE_KEYS
                                    )
                                )
                            } else {
                                // Plain success, with no security marker, when the block flag was
                                // not set.
                                notifySynchronizeDelegate(
                                    SynchronizationResponse.Success()
                                )
                            }
                        }
                    }
                    is BackendSynchronizationResponse.Error -> {
                        // Only SDK_NOT_REGISTERED clears the block flag, resets the time and logs
                        // out. Every other backend error goes straight to the anticlone mapping
                        // below.
                        if (response.error.type == SynchronizeError.ErrorType.SDK_NOT_REGISTERED) {
                            // The Boolean result is discarded here; only the preference side
                            // effects matter.
                            checkReactivateKeys()

                            // The logout result is ignored, and the code does not wait for it
                            // before notifying the delegate.
                            telmerexManager.logout(
                                object : LogoutDelegate {
                                    // Left empty, so a failed logout is neither logged nor
                                    // reported from here.
                                    override fun logoutDidComplete(response: RegisterResponse) {
                                        // Do nothing here.
                                    }
                                }
                            )
                        }

                        // Map the anticlone status to the synchronization error
                        when (anticlone.getAnticloneStatus()) {
                            // The error sent depends on the anticlone status, not on the backend
                            // error. OFFLINE_BLOCK and OFFLINE_WARNING replace the backend error
                            // type, and only SUCCESS passes the backend type and text through. For
                            // example, a backend NETWORK-style error with status OFFLINE_WARNING
                            // reaches the delegate as OFFLINE_WARNING.
                            AnticloneStatus.OFFLINE_BLOCK ->
                                notifySynchronizeDelegate(
                                    SynchronizationResponse.Error(
                                        SynchronizeError(
                                            type = SynchronizeError.ErrorType.OFFLINE_BLOCK
                                        )
                                    )
                                )
                            // Same replacement as above: the backend error type and text are
                            // dropped in favour of OFFLINE_WARNING.
                            AnticloneStatus.OFFLINE_WARNING ->
                                notifySynchronizeDelegate(
                                    SynchronizationResponse.Error(
                                        SynchronizeError(
                                            type = SynchronizeError.ErrorType.OFFLINE_WARNING
                                        )
                                    )
                                )
                            // Only this status forwards the backend error type and text unchanged;
                            // for any status outside these three the delegate gets no callback.
                            AnticloneStatus.SUCCESS ->
                                notifySynchronizeDelegate(
                                    SynchronizationResponse.Error(
                                        SynchronizeError(
                                            type = response.error.type,
                                            text = response.error.text
                                        )
                                    )
                                )
                            else -> {
                                // Other statuses are not reported
                            }
                        }
                    }
                }
            }
        }

    /**
     * Wraps the one file in a one-element list with allFiles = false, so the shared helper logs
     * and words its messages as a single-file call.
     */
    override fun activateAuditLogsFiles(
        auditLogsFile: MainKey,
        delegate: ActivateAuditLogsFilesDelegate
    ) {
        activateAuditLogsFileList(
            auditLogsFiles = listOf(auditLogsFile),
            allFiles = false,
            delegate = delegate
        )
    }

    /**
     * The list comes from getAllAuditLogsFiles, which runs its own state check. When not started
     * or not registered, that check logs one warning and returns an empty list, and the helper
     * then logs a second warning and reports the error.
     */
    override fun activateAllAuditLogsFiles(delegate: ActivateAuditLogsFilesDelegate) {
        activateAuditLogsFileList(
            auditLogsFiles = getAllAuditLogsFiles(),
            allFiles = true,
            delegate = delegate
        )
    }

    /**
     * Same pattern as activateAllAuditLogsFiles: the listing and the activation each check the
     * state, so an unusable state logs two warnings before the delegate gets its error.
     */
    override fun activateAllConfigurationFiles(delegate: ActivateConfigurationFilesDelegate) {
        activateConfigurationFileList(
            configurationFiles = getAllConfigurationFiles(),
            allFiles = true,
            delegate = delegate
        )
    }

    /**
     * A null virtualKey is passed on to telmerexManager.activateKeys for all keys. With
     * allKeysActivated = true the flag becomes true, but only in the SUCCESS state. Any exception
     * becomes a GENERAL_ERROR response, so the delegate is still called exactly once from here.
     */
    override fun activateAllKeys(activateKeysDelegate: ActivateKeysDelegate) {
        try {
            activateVirtualKeys(
                virtualKey = null,
                activateKeysDelegate = activateKeysDelegate,
                allKeysActivated = true
            )
        } catch (exception: Exception) {
            // The text embeds the exception's toString(), which gives its class name and message.
            val errorMessage = "When activate all keys error: $exception"
            logError(
                methodName = "activateAllKeys",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = errorMessage
            )
            // The same text goes to both the error log and the delegate.
            activateKeysDelegate.activateKeysComplete(
                SollaviaResponse.Error(
                    SollaviaError(
                        type = SollaviaError.ErrorType.GENERAL_ERROR,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * The single-key path also passes allKeysActivated = true, so activating one key raises the
     * same flag that activateAllKeys raises.
     */
    override fun activateKey(key: VirtualKey, activateKeysDelegate: ActivateKeysDelegate) {
        try {
            activateVirtualKeys(
                virtualKey = key,
                activateKeysDelegate = activateKeysDelegate,
                allKeysActivated = true
            )
        } catch (exception: Exception) {
            val errorMessage = "When activate key error: $exception"
            logError(
                methodName = "activateKey",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = errorMessage
            )
            activateKeysDelegate.activateKeysComplete(
                SollaviaResponse.Error(
                    SollaviaError(
                        type = SollaviaError.ErrorType.GENERAL_ERROR,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * Needs the SUCCESS state. Both failure states report to the AddKeyDelegate at once and start
     * nothing.
     */
    override fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate) {
        when (getAccessStartState()) {
            AccessStartState.SUCCESS -> {
                // The backend sync started here reports through backendSynchronizeResponse to the
                // stored synchronize delegate, not to the AddKeyDelegate.
                telmerexManager.synchronizeBackend(backendSynchronizeResponse = backendSynchronizeResponse)
                // Called as soon as synchronizeBackend returns; this code does not wait for the
                // sync callback before adding the key.
                telmerexManager.addKey(
                    keyName = keyName,
                    params = params,
                    delegate = delegate,
                )
            }
            // Each failure state maps to its own AddKeyError type, and both report before any
            // manager call.
            AccessStartState.NOT_STARTED -> {
                delegate.addKeyComplete(
                    response = AddKeyResponse.Error(
                        error = AddKeyError(
                            type = AddKeyError.ErrorType.NOT_STARTED
                        )
                    )
                )
            }
            // Unlike the key and file helpers, which use UNREGISTER_USER, this path reports
            // SDK_NOT_REGISTERED.
            AccessStartState.NOT_REGISTERED -> {
                delegate.addKeyComplete(
                    response = AddKeyResponse.Error(
                        error = AddKeyError(
                            type = AddKeyError.ErrorType.SDK_NOT_REGISTERED
                        )
                    )
                )
            }
        }
    }

    /**
     * Single-file form of activateAllConfigurationFiles; the file is wrapped in a one-element list
     * with allFiles = false.
     */
    override fun activateConfigurationFiles(
        configurationFile: MainKey,
        delegate: ActivateConfigurationFilesDelegate
    ) {
        activateConfigurationFileList(
            configurationFiles = listOf(configurationFile),
            allFiles = false,
            delegate = delegate
        )
    }

    /**
     * The one-element list and allFiles = false select the single-file wording in
     * deactivateAuditLogsFileList.
     */
    override fun deactivateAuditLogsFiles(
        auditLogsFile: MainKey,
        delegate: DeactivateAuditLogsFilesDelegate
    ) {
        deactivateAuditLogsFileList(
            auditLogsFiles = listOf(auditLogsFile),
            allFiles = false,
            delegate = delegate
        )
    }

    /**
     * Does not call telmerexManager. Progress messages arriving later are still logged in
     * handleMessage but reach no delegate.
     */
    override fun clearAuditLogsFilesProgressDelegate() {
        // Only the local reference is dropped; this instance stays registered with telmerexManager
        // for other messages.
        auditLogsFilesProgressDelegate = null
    }

    /**
     * Device event delegates are held by telmerexManager, not by this class, so clearing simply
     * passes through.
     */
    override fun clearDeviceEventsDelegate() {
        telmerexManager.clearDeviceEventsDelegate()
    }

    /**
     * Passes through to telmerexManager like clearDeviceEventsDelegate; no local state changes.
     */
    override fun clearFileEventsDelegate() {
        telmerexManager.clearFileEventsDelegate()
    }

    /**
     * Single-file wrapper: one-element list and allFiles = false.
     */
    override fun deactivateConfigurationFiles(
        configurationFile: MainKey,
        delegate: DeactivateConfigurationFilesDelegate
    ) {
        deactivateConfigurationFileList(
            configurationFiles = listOf(configurationFile),
            allFiles = false,
            delegate = delegate
        )
    }

    /**
     * A null key is forwarded to deactivateKeys for all keys. In the SUCCESS state
     * allKeysActivated is cleared first. handleMessage also calls this after every AccessSuccess
     * message.
     */
    override fun deActivateAllKeys(delegate: DeactivateKeysDelegate) {
        try {
            deactivateVirtualKeys(
                virtualKey = null,
                delegate = delegate
            )
        } catch (exception: Exception) {
            // Exceptions from the state check or from telmerexManager become a GENERAL_ERROR
            // delegate callback.
            val errorMessage = "When deactivate all keys error: $exception"
            logError(
                methodName = "deActivateAllKeys",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = errorMessage
            )
            delegate.deActivateKeysComplete(
                SollaviaResponse.Error(
                    SollaviaError(
                        type = SollaviaError.ErrorType.GENERAL_ERROR,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * Same flow as deActivateAllKeys, but for one key. It clears allKeysActivated just as the
     * all-keys form does.
     */
    override fun deActivateKey(key: VirtualKey, delegate: DeactivateKeysDelegate) {
        try {
            deactivateVirtualKeys(
                virtualKey = key,
                delegate = delegate
            )
        } catch (exception: Exception) {
            // Names the single-key case in the message; the log's method name is deActivateKey.
            val errorMessage = "When deactivate key error: $exception"
            logError(
                methodName = "deActivateKey",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = errorMessage
            )
            delegate.deActivateKeysComplete(
                SollaviaResponse.Error(
                    SollaviaError(
                        type = SollaviaError.ErrorType.GENERAL_ERROR,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * The file list comes from getAllAuditLogsFiles. If that call failed and returned an empty
     * list while the state is SUCCESS, the empty list is still passed on with allFiles = true.
     */
    override fun deactivateAllAuditLogsFiles(delegate: DeactivateAuditLogsFilesDelegate) {
        deactivateAuditLogsFileList(
            auditLogsFiles = getAllAuditLogsFiles(),
            allFiles = true,
            delegate = delegate
        )
    }

    /**
     * The list is taken from getAllConfigurationFiles first, so its state check and warning come
     * before the helper's own.
     */
    override fun deactivateAllConfigurationFiles(delegate: DeactivateConfigurationFilesDelegate) {
        deactivateConfigurationFileList(
            configurationFiles = getAllConfigurationFiles(),
            allFiles = true,
            delegate = delegate
        )
    }

    /**
     * Returns an empty list for the not-started state, the not-registered state and any exception.
     * A caller cannot tell these apart from having no files, except through the logs.
     */
    override fun getAllAuditLogsFiles(): List<MainKey> {
        return try {
            when (getAccessStartState()) {
                // Only the SUCCESS state reaches telmerexManager; its list is returned as is.
                AccessStartState.SUCCESS -> telmerexManager.getAllAuditLogsFiles()
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = "getAllAuditLogsFiles",
                        params = mapOf("status" to "sdkNotStarted")
                    )
                    emptyList()
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = "getAllAuditLogsFiles",
                        params = mapOf("status" to "sdkNotRegistered")
                    )
                    emptyList()
                }
            }
        } catch (exception: Exception) {
            // An exception in the state check or the manager call is logged and turned into an
            // empty list, not rethrown.
            logError(
                methodName = "getAllAuditLogsFiles",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = "When recover audit logs files error: $exception"
            )
            emptyList()
        }
    }

    /**
     * Same contract as getAllAuditLogsFiles: an empty list stands for no files, for an unusable
     * state or for an exception.
     */
    override fun getAllConfigurationFiles(): List<MainKey> {
        return try {
            when (getAccessStartState()) {
                // The manager's list is returned without filtering or copying here.
                AccessStartState.SUCCESS -> telmerexManager.getAllConfigurationFiles()
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = "getAllConfigurationFiles",
                        params = mapOf("status" to "sdkNotStarted")
                    )
                    emptyList()
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = "getAllConfigurationFiles",
                        params = mapOf("status" to "sdkNotRegistered")
                    )
                    emptyList()
                }
            }
        } catch (exception: Exception) {
            logError(
                methodName = "getAllConfigurationFiles",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = "When recover configuration files error: $exception"
            )
            emptyList()
        }
    }

    /**
     * Builds a flat list: each multi virtual key is followed by its sub keys. For example, main
     * keys A (subs A1, A2) and B (no subs) give [A, A1, A2, B]. Returns an empty list on an
     * unusable state or an exception.
     */
    override fun getAllKeys(): List<VirtualKey> {
        return try {
            when (getAccessStartState()) {
                AccessStartState.SUCCESS -> {
                    // Only MULTI_VIRTUAL_KEY keys are read; each of them may contain sub keys.
                    val allKeys: MutableList<VirtualKey> = arrayListOf()
                    // filterIsInstance drops any returned item that is not a VirtualKey, so only
                    // VirtualKey objects reach the result.
                    telmerexManager.filterKeysByType(listOf(KeyType.MULTI_VIRTUAL_KEY)).also { mainKeys ->
                        mainKeys.filterIsInstance<VirtualKey>().forEach {
                            // Insert main virtual keys
                            allKeys.add(it)
                            // Only MultiVirtualKey instances contribute sub keys; other VirtualKey
                            // instances add only themselves.
                            if (it is MultiVirtualKey) {
                                // Insert sub keys from a virtual key
                                allKeys.addAll(it.subKeys)
                            }
                        }
                    }

                    // A MutableList is returned through the List type; each call builds a new one.
                    allKeys
                }
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = "getAllKeys",
                        params = mapOf("status" to "sdkNotStarted")
                    )
                    emptyList()
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = "getAllKeys",
                        params = mapOf("status" to "sdkNotRegistered")
                    )
                    emptyList()
                }
            }
        } catch (exception: Exception) {
            logError(
                methodName = "getAllKeys",
                errorType = SollaviaError.ErrorType.GENERAL_ERROR.name,
                errorMessage = "When recover keys error: $exception"
            )
            emptyList()
        }
    }

    /**
     * Each call registers this instance with telmerexManager again, as
     * setAuditLogsFilesProgressDelegate does.
     */
    override fun setAccessDelegate(delegate: AccessDelegate) {
        // The delegate is stored before registration so that any message arriving after
        // registration already finds it.
        accessDelegate = delegate
        // Register this instance to handle telmerex callbacks
        telmerexManager.handleMessage(this)
    }

    override fun setAuditLogsFilesProgressDelegate(delegate: AuditLogsFilesProgressDelegate) {
        // Stored before registering for the same reason as in setAccessDelegate.
        auditLogsFilesProgressDelegate = delegate
        // Register this instance to handle telmerex callbacks
        telmerexManager.handleMessage(this)
    }

    /**
     * Not stored here; telmerexManager owns the device events delegate.
     */
    override fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate) {
        telmerexManager.setDeviceEventsDelegate(deviceEventsDelegate = deviceEventsDelegate)
    }

    /**
     * Forwarded as is; clearFileEventsDelegate removes it the same way.
     */
    override fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate) {
        telmerexManager.setFileEventsDelegate(fileEventsDelegate)
    }

    /**
     * Needs the SUCCESS state to contact the backend; the other states report their own error at
     * once.
     */
    override fun synchronize(synchronizeDelegate: SynchronizeDelegate) {
        // Stored before the state check so that both the immediate error replies and the later
        // backend callback reach this delegate.
        this.synchronizeDelegate = synchronizeDelegate
        when (getAccessStartState()) {
            AccessStartState.SUCCESS -> {
                // BLE and NFC are enabled before the project marker activation and the backend
                // call, the same order the backend callback uses.
                utilsInteractor.activateBle()
                utilsInteractor.activateNfc()

                // Activate project marker
                telmerexManager.activateKeys(
                    keysTypes = listOf(KeyType.PROJECT_MARKER),
                    virtualKey = null,
                    delegate = object : ActivateKeysDelegate {
                        // The project marker result is ignored; synchronize reports only the
                        // backend outcome.
                        override fun activateKeysComplete(response: SollaviaResponse) {
                            // Do nothing here.
                        }
                    }
                )

                // Synchronize
                telmerexManager.synchronizeBackend(backendSynchronizeResponse = backendSynchronizeResponse)

                // Disconnect is called right after synchronizeBackend returns. When the backend
                // answers with pending work, the success callback calls connect again.
                telmerexManager.disconnect()
            }
            // Reported through notifySynchronizeDelegate, which reaches the delegate stored just
            // above.
            AccessStartState.NOT_STARTED -> {
                notifySynchronizeDelegate(
                    SynchronizationResponse.Error(
                        SynchronizeError(type = SynchronizeError.ErrorType.SDK_NOT_STARTED)
                    )
                )
            }
            // Maps to SDK_NOT_REGISTERED. The backend callback uses the same type when it triggers
            // a logout.
            AccessStartState.NOT_REGISTERED -> {
                notifySynchronizeDelegate(
                    SynchronizationResponse.Error(
                        SynchronizeError(type = SynchronizeError.ErrorType.SDK_NOT_REGISTERED)
                    )
                )
            }
        }
    }

    /**
     * Entry point for messages from telmerexManager, reached after setAccessDelegate or
     * setAuditLogsFilesProgressDelegate registers this instance, and also through
     * handleRfInterface. Each branch logs the message and then updates keys or calls the matching
     * stored delegate, if set.
     */
    override fun handleMessage(response: HandleMessageType, rfInterface: RfInterface?) {
        when (response) {
            is HandleMessageType.AccessSuccess -> {
                // Logged as input from TELMEREX, with only the status text.
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.TELMEREX,
                    type = LogType.INFO,
                    method = "handleMessageDidFinish",
                    data = mapOf(
                        "status" to "accessGranted"
                    ),
                    direction = Direction.INPUT
                )
                // Read before deActivateAllKeys, because in the SUCCESS state that call clears the
                // flag. For example, with the flag true on arrival the delegate receives
                // keysActivated = false.
                val allKeysActivation = !allKeysActivated
                // Deactivate all keys
                deActivateAllKeys(
                    delegate = object : DeactivateKeysDelegate {
                        // The deactivation result is ignored, so a failure here does not stop the
                        // access callback.
                        override fun deActivateKeysComplete(response: SollaviaResponse) {
                            // Do nothing here
                        }
                    },
                )
                // The anticlone status only sets the security field of a Success response. Any
                // status other than these three sends no callback at all.
                when (anticlone.getAnticloneStatus()) {
                    AnticloneStatus.SUCCESS -> {
                        // With status SUCCESS the security field is null and the message status is
                        // passed on unchanged.
                        accessDelegate?.accessComplete(
                            response = AccessResponse.Success(
                                security = null,
                                keysActivated = allKeysActivation,
                                status = response.status
                            )
                        )
                    }
                    // The result is still a Success, marked with Security.OFFLINE_BLOCK.
                    AnticloneStatus.OFFLINE_BLOCK -> {
                        accessDelegate?.accessComplete(
                            response = AccessResponse.Success(
                                security = Security.OFFLINE_BLOCK,
                                keysActivated = allKeysActivation,
                                status = response.status
                            )
                        )
                    }
                    // Same as OFFLINE_BLOCK, with Security.OFFLINE_WARNING.
                    AnticloneStatus.OFFLINE_WARNING -> {
                        accessDelegate?.accessComplete(
                            response = AccessResponse.Success(
                                security = Security.OFFLINE_WARNING,
                                keysActivated = allKeysActivation,
                                status = response.status
                            )
                        )
                    }
                    else -> {
                    }
                }
            }
            // The peripheral is asking the app to act. Keys are activated first when the flag is
            // false, then the interface is handed back to telmerexManager.
            HandleMessageType.PeripheralAskApp -> {
                anticlone.getAnticloneStatus()
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.TELMEREX,
                    type = LogType.INFO,
                    method = "handleMessageDidFinish",
                    data = mapOf(
                        Pair("status", "peripheralAskApp")
                    ),
                    direction = Direction.INPUT
                )
                // With a null rfInterface nothing is activated and nothing is forwarded to
                // telmerexManager; only the log entry above is written.
                rfInterface?.also {
                    // Activate allow keys ones
                    if (!allKeysActivated) {
                        // With allKeysActivated = false the flag stays false, so handleRfInterface
                        // below receives false even after this activation. In an unusable state
                        // the helper's error goes to the empty delegate and is lost.
                        activateVirtualKeys(
                            virtualKey = null,
                            activateKeysDelegate = object : ActivateKeysDelegate {
                                override fun activateKeysComplete(response: SollaviaResponse) {
                                    // Do nothing here.
                                }
                            },
                            allKeysActivated = false
                        )
                    }

                    // Passes this instance as the handler, so follow-up messages for this
                    // interface come back into handleMessage.
                    telmerexManager.handleRfInterface(
                        keysActivated = allKeysActivated,
                        rfInterface = rfInterface,
                        handleMessage = this
                    )
                }
            }
            is HandleMessageType.Progress -> {
                // Logged whether or not a progress delegate is set.
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.TELMEREX,
                    type = LogType.INFO,
                    method = "handleMessageDidFinish",
                    data = mapOf(
                        Pair("status", "Progress")
                    ),
                    direction = Direction.INPUT
                )
                // The three values are copied into a new ProgressStatus; with no delegate set the
                // update is dropped.
                auditLogsFilesProgressDelegate?.progressStatusUpdated(
                    progressStatus = ProgressStatus(
                        progress = response.progress,
                        currentCount = response.currentCount,
                        totalCount = response.totalCount
                    )
                )
            }
            is HandleMessageType.Error -> {
                // Logged as a WARNING, with the error type name and text.
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.TELMEREX,
                    type = LogType.WARNING,
                    method = "handleMessageDidFinish",
                    data = mapOf(
                        "status" to "accessFailure",
                        "errorType" to response.error.type.name,
                        "errorDescription" to response.error.text,
                    ),
                    direction = Direction.INPUT
                )
                // keysActivated is the negation of the flag read before the reset below, so the
                // reply reflects the state at arrival.
                accessDelegate?.accessComplete(
                    response = AccessResponse.Error(
                        error = response.error,
                        keysActivated = !allKeysActivated
                    )
                )
                // Reset the activation flag after a failure
                allKeysActivated = false
            }
        }
    }

    /**
     * The helper is a private extension inside the companion, so it can reach the instance's
     * preferenceService and logsRepository while remaining hidden.
     */
    companion object {
        /**
         * Clears the block access flag if it is set and resets the internal time.
         * @return true if the old keys was reactivated.
         */
        private fun AccessInteractorImpl.checkReactivateKeys(): Boolean {
            // The internal time is reset in both branches; the result tells only whether the block
            // access flag was set.
            return if (preferenceService.isBlockAccess()) {
                logsRepository.saveInfoLogDefaultDirection(
                    componentType = ComponentType.SDK,
                    type = LogType.INFO,
                    method = "checkReactivateKeys",
                    data = mapOf("status" to "keyReactivated")
                )
                // The flag is cleared before the time reset. A caller that gets true reports
                // REACTIVATE_KEYS to the synchronize delegate.
                preferenceService.setBlockAccess(false)
                preferenceService.resetInternalTime()

                true
            } else {
                // Reset even when nothing was blocked.
                preferenceService.resetInternalTime()
                false
            }
        }
    }

    /**
     * Start status is checked before registration, so NOT_STARTED wins: an SDK that is neither
     * started nor registered yields NOT_STARTED, and isRegistered is not called.
     */
    private fun getAccessStartState(): AccessStartState {
        return when (!preferenceService.isSuccessfullyStarted()) {
            true -> AccessStartState.NOT_STARTED
            false -> {
                when (!telmerexManager.isRegistered()) {
                    true -> AccessStartState.NOT_REGISTERED
                    false -> AccessStartState.SUCCESS
                }
            }
        }
    }

    /**
     * The flag is only ever raised here: true sets it, and false leaves the current value. BLE and
     * NFC are enabled before the activation, and each failure state replies to the delegate at
     * once.
     */
    private fun activateVirtualKeys(
        virtualKey: VirtualKey?,
        activateKeysDelegate: ActivateKeysDelegate,
        allKeysActivated: Boolean
    ) {
        when (getAccessStartState()) {
            AccessStartState.SUCCESS -> {
                if (allKeysActivated) {
                    // Only the field is written; the parameter of the same name is left untouched.
                    this.allKeysActivated = allKeysActivated
                }
                utilsInteractor.activateBle()
                utilsInteractor.activateNfc()

                anticlone.getAnticloneStatus()

                // Activates multi virtual keys, feedback files and configuration files together;
                // virtualKey narrows the request, and null is forwarded as is.
                telmerexManager.activateKeys(
                    keysTypes = listOf(
                        KeyType.MULTI_VIRTUAL_KEY,
                        KeyType.FEEDBACK_FILE,
                        KeyType.CONFIGURATION_FILE
                    ),
                    virtualKey = virtualKey,
                    delegate = activateKeysDelegate
                )
            }
            AccessStartState.NOT_STARTED -> {
                // The log uses the same method name for single-key and all-keys calls.
                logWarning(
                    methodName = "activateAllVirtualKeys",
                    params =  mapOf(
                        "status" to "sdkNotStarted"
                    )
                )

                // NOT_STARTED here; the not-registered case below uses UNREGISTER_USER.
                activateKeysDelegate.activateKeysComplete(
                    SollaviaResponse.Error(
                        SollaviaError(
                            type = SollaviaError.ErrorType.NOT_STARTED
                        )
                    )
                )
            }
            AccessStartState.NOT_REGISTERED -> {
                logWarning(
                    methodName = "activateAllVirtualKeys",
                    params =  mapOf(
                        "status" to "sdkNotRegistered"
                    )
                )

                activateKeysDelegate.activateKeysComplete(
                    SollaviaResponse.Error(
                        SollaviaError(
                            type = SollaviaError.ErrorType.UNREGISTER_USER
                        )
                    )
                )
            }
        }
    }

    /**
     * Clears allKeysActivated before asking telmerexManager to deactivate. Failure states reply to
     * the delegate without touching the flag.
     */
    private fun deactivateVirtualKeys(
        virtualKey: VirtualKey?,
        delegate: DeactivateKeysDelegate
    ) {
        when (getAccessStartState()) {
            AccessStartState.SUCCESS -> {
                this.allKeysActivated = false

                // CONFIGURATION_FILE is not in this list, unlike in activateVirtualKeys.
                telmerexManager.deactivateKeys(
                    keysTypes = listOf(
                        KeyType.MULTI_VIRTUAL_KEY,
                        KeyType.FEEDBACK_FILE
                    ),
                    virtualKey = virtualKey,
                    delegate = delegate
                )
            }
            // The flag is left as it is in this state.
            AccessStartState.NOT_STARTED -> {
                logWarning(
                    methodName = "deActivateVirtualKeys",
                    params = mapOf(
                        "status" to "sdkNotStarted"
                    )
                )

                delegate.deActivateKeysComplete(
                    SollaviaResponse.Error(
                        SollaviaError(
                            type = SollaviaError.ErrorType.NOT_STARTED
                        )
                    )
                )
            }
            AccessStartState.NOT_REGISTERED -> {
                logWarning(
                    methodName = "deActivateVirtualKeys",
                    params = mapOf(
                        "status" to "sdkNotRegistered"
                    )
                )

                delegate.deActivateKeysComplete(
                    SollaviaResponse.Error(
                        SollaviaError(
                            type = SollaviaError.ErrorType.UNREGISTER_USER
                        )
                    )
                )
            }
        }
    }

    /**
     * Does nothing when synchronize has never stored a delegate.
     */
    private fun notifySynchronizeDelegate(response: SynchronizationResponse) {
        synchronizeDelegate?.synchronizeComplete(response = response)
    }

    /**
     * Every error is tagged with this class name, the calling method and the error type name.
     */
    private fun logError(methodName: String, errorType: String, errorMessage: String) {
        logsRepository.saveErrorLog(
            errorModel = ErrorModel(
                className = "AccessInteractorImpl",
                function = methodName,
                type = errorType,
                text = errorMessage
            )
        )
    }

    /**
     * Warnings are logged with the SDK component and the default direction.
     */
    private fun logWarning(methodName: String, params: Map<String, Any>) {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.SDK,
            type = LogType.WARNING,
            method = methodName,
            data = params
        )
    }

    /**
     * Shared by the single-file and all-files entry points. allFiles only chooses the log and
     * message wording and is forwarded to telmerexManager.
     */
    private fun activateAuditLogsFileList(
        auditLogsFiles: List<MainKey>,
        allFiles: Boolean,
        delegate: ActivateAuditLogsFilesDelegate
    ) {
        // The try covers the state check as well as the manager call, so a failure in either
        // reaches the delegate.
        try {
            // Used only for the warning logs; the error log below uses a fixed name.
            val methodName =
                if (allFiles) "activateAllAuditLogsFiles" else "activateSingleAuditLogsFile"

            when (getAccessStartState()) {
                AccessStartState.SUCCESS -> {
                    if (allKeysActivated) {
                        this.allKeysActivated = true
                    }
                    // BLE and NFC are switched on before audit logs files are activated, as in
                    // activateVirtualKeys.
                    utilsInteractor.activateBle()
                    utilsInteractor.activateNfc()

                    anticlone.getAnticloneStatus()

                    // allFiles is forwarded unchanged, so the manager learns whether the list is
                    // the full set or a single file.
                    telmerexManager.activateAuditLogsFiles(
                        logFiles = auditLogsFiles,
                        allFiles = allFiles,
                        delegate = delegate
                    )
                }
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = methodName,
                        params =  mapOf(
                            "status" to "sdkNotStarted"
                        )
                    )

                    // Both failure states reply at once, before any manager call.
                    delegate.activateAuditLogsFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.NOT_STARTED
                            )
                        )
                    )
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = methodName,
                        params =  mapOf(
                            "status" to "sdkNotRegistered"
                        )
                    )

                    delegate.activateAuditLogsFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.UNREGISTER_USER
                            )
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            // The try covers the state check and the telmerexManager call, so any failure reaches the
            // delegate as GENERAL_ERROR.
            val errorType = SollaviaError.ErrorType.GENERAL_ERROR
            // The text tells the single-file and all-files cases apart, while the log's method
            // name stays fixed.
            val errorMessage =
                if (allFiles) "When activate all audit logs files error: $exception"
                else "When activate single audit logs file error: $exception"
            // The method name is the same for both cases; only the message text differs.
            logError(
                methodName = "activateAllAuditLogsFiles",
                errorType = errorType.name,
                errorMessage = errorMessage
            )
            delegate.activateAuditLogsFilesComplete(
                response = SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        type = errorType,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * Same flow as activateAuditLogsFileList, but for configuration files: a state check, BLE and
     * NFC, then the manager call. Failures and exceptions end in one delegate callback.
     */
    private fun activateConfigurationFileList(
        configurationFiles: List<MainKey>,
        allFiles: Boolean,
        delegate: ActivateConfigurationFilesDelegate
    ) {
        try {
            // Chooses only the warning log's method name.
            val methodName =
                if (allFiles) "activateAllConfigurationFiles"
                else "activateSingleConfigurationFile"

            when (getAccessStartState()) {
                AccessStartState.SUCCESS -> {
                    if (allKeysActivated) {
                        this.allKeysActivated = true
                    }
                    // BLE and NFC come first, as in the other activation paths.
                    utilsInteractor.activateBle()
                    utilsInteractor.activateNfc()

                    anticlone.getAnticloneStatus()

                    // The list and allFiles go to the manager unchanged.
                    telmerexManager.activateConfigurationFiles(
                        configurationFiles = configurationFiles,
                        allFiles = allFiles,
                        delegate = delegate
                    )
                }
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = methodName,
                        params =  mapOf(
                            "status" to "sdkNotStarted"
                        )
                    )

                    // The delegate's single completion method is used for both single-file and
                    // all-files calls.
                    delegate.activateAllConfigurationFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.NOT_STARTED
                            )
                        )
                    )
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = methodName,
                        params =  mapOf(
                            "status" to "sdkNotRegistered"
                        )
                    )

                    // Not registered maps to UNREGISTER_USER, as in the key helpers.
                    delegate.activateAllConfigurationFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.UNREGISTER_USER
                            )
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            // Any exception, including one from the state check, is reported as GENERAL_ERROR.
            val errorType = SollaviaError.ErrorType.GENERAL_ERROR
            val errorMessage =
                if (allFiles) "When activate all configuration files error: $exception"
                else "When activate single configuration file error: $exception"
            logError(
                methodName = "activateAllConfigurationFiles",
                errorType = errorType.name,
                errorMessage = errorMessage
            )
            delegate.activateAllConfigurationFilesComplete(
                response = SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        type = errorType,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * Clears allKeysActivated and then deactivates the given audit logs files in the SUCCESS
     * state. Failure states and exceptions reply to the delegate once.
     */
    private fun deactivateAuditLogsFileList(
        auditLogsFiles: List<MainKey>,
        allFiles: Boolean,
        delegate: DeactivateAuditLogsFilesDelegate
    ) {
        try {
            // Used only in the warning logs for the failure states.
            val methodName =
                if (allFiles) "deActivateAllAuditLogsFiles"
                else "deActivateSingleAuditLogsFiles"

            when (getAccessStartState()) {
                AccessStartState.SUCCESS -> {
                    // A later AccessSuccess or Error message reads the cleared flag and reports
                    // keysActivated = true.
                    this.allKeysActivated = false

                    // allFiles tells the manager whether this is the full list or one file.
                    telmerexManager.deactivateAuditLogsFiles(
                        logFiles = auditLogsFiles,
                        allFiles = allFiles,
                        delegate = delegate
                    )
                }
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = methodName,
                        params = mapOf(
                            "status" to "sdkNotStarted"
                        )
                    )

                    // Replies without changing the flag or calling the manager.
                    delegate.deActivateAuditLogsFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.NOT_STARTED
                            )
                        )
                    )
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = methodName,
                        params = mapOf(
                            "status" to "sdkNotRegistered"
                        )
                    )

                    delegate.deActivateAuditLogsFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.UNREGISTER_USER
                            )
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            // Exceptions from the state check or the manager call end here.
            val errorType = SollaviaError.ErrorType.GENERAL_ERROR
            val errorMessage =
                if (allFiles) "When deactivate all audit logs files error: $exception"
                else "When deactivate single audit logs file error: $exception"
            // Logged under a fixed method name; the message text carries the single or all
            // distinction.
            logError(
                methodName = "deactivateAllAuditLogsFiles",
                errorType = errorType.name,
                errorMessage = errorMessage
            )
            delegate.deActivateAuditLogsFilesComplete(
                response = SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        type = errorType,
                        text = errorMessage
                    )
                )
            )
        }
    }

    /**
     * Mirrors deactivateAuditLogsFileList for configuration files: the flag is cleared in the
     * SUCCESS state before the manager call, and every other path replies to the delegate once.
     */
    private fun deactivateConfigurationFileList(
        configurationFiles: List<MainKey>,
        allFiles: Boolean,
        delegate: DeactivateConfigurationFilesDelegate
    ) {
        try {
            // Only the warning logs use this name.
            val methodName =
                if (allFiles) "deactivateAllConfigurationFiles"
                else "deactivateSingleConfigurationFile"

            when (getAccessStartState()) {
                AccessStartState.SUCCESS -> {
                    // Cleared even though the key deactivation helper does not include
                    // configuration files in its type list.
                    this.allKeysActivated = false

                    // The list is forwarded unchanged, even if it is empty.
                    telmerexManager.deactivateConfigurationFiles(
                        configurationFiles = configurationFiles,
                        allFiles = allFiles,
                        delegate = delegate
                    )
                }
                AccessStartState.NOT_STARTED -> {
                    logWarning(
                        methodName = methodName,
                        params = mapOf(
                            "status" to "sdkNotStarted"
                        )
                    )

                    // The same completion method serves single-file and all-files calls.
                    delegate.deactivateAllConfigurationFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.NOT_STARTED
                            )
                        )
                    )
                }
                AccessStartState.NOT_REGISTERED -> {
                    logWarning(
                        methodName = methodName,
                        params = mapOf(
                            "status" to "sdkNotRegistered"
                        )
                    )

                    delegate.deactivateAllConfigurationFilesComplete(
                        response = SollaviaResponse.Error(
                            SollaviaError(
                                type = SollaviaError.ErrorType.UNREGISTER_USER
                            )
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            // GENERAL_ERROR covers any exception thrown inside the try.
            val errorType = SollaviaError.ErrorType.GENERAL_ERROR
            val errorMessage =
                if (allFiles) "When deactivate all configuration files error: $exception"
                else "When deactivate single configuration file error: $exception"
            // The method name is the same for both cases; the message text says which one it was.
            logError(
                methodName = "deactivateAllConfigurationFiles",
                errorType = errorType.name,
                errorMessage = errorMessage
            )
            delegate.deactivateAllConfigurationFilesComplete(
                response = SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        type = errorType,
                        text = errorMessage
                    )
                )
            )
        }
    }

}
