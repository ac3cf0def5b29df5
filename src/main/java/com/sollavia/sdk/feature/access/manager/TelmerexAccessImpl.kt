/*
 * Turns TELMEREX reader, field and session callbacks into structured log entries, and enables or
 * disables deployed neon files. Each file is first read from telmerexWrapper, selected by type and
 * identifier, and acted on only when it is not already in the wanted state. Key requests run
 * through getAllKeys, then logKeysToBeChanged, then the per-key helpers; audit logs and
 * configuration file requests work on lists the caller passes in. Exceptions from the wrapper
 * become SollaviaError values, which are logged and handed to the caller's delegate. Shared state
 * is the two registered event delegates plus activateKeysDelegate, which activateKey must store
 * before its helpers can report errors.
 */
package com.sollavia.sdk.feature.access.manager

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.entities.mappers.TelmerexEntitiesMapper
import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.core.extensions.toMainKey
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.assets.AuditLogsFile
import com.sollavia.sdk.domain.assets.ConfigurationFile
import com.sollavia.sdk.domain.assets.MultiVirtualKey
import com.sollavia.sdk.domain.assets.ProjectMarker
import com.sollavia.sdk.domain.assets.SubVirtualKey
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.HandleMessageType
import com.sollavia.sdk.domain.response.error.SollaviaError
import com.sollavia.sdk.domain.response.error.toSollaviaError
import com.sollavia.sdk.feature.parser.TelmerexParser
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.AddressingMode
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.RfInterfaceState
import sdk.contract.ErrorStatus
import sdk.contract.Identified
import sdk.contract.MessageInfo
import java.util.Locale
import java.util.UUID

/**
 * Connects the TELMEREX SDK callbacks to the SDK's logs and delegates, and enables or disables
 * deployed neon files (keys, audit logs files, configuration files) through telmerexWrapper. Every
 * callback writes a log entry. Only onAddressedRead and onDisconnect notify deviceEventsDelegate.
 * onDataSent passes the payload to telmerexParser with this instance as the message delegate.
 */
class TelmerexAccessImpl(
    private val context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper,
    private val preferenceService: PreferenceService,
    private val telmerexParser: TelmerexParser
) : TelmerexAccess, HandleMessageDelegate {

    /**
     * Receives connect and disconnect notifications; while null, those notifications are dropped
     * and only the log entries remain.
     */
    private var deviceEventsDelegate: DeviceEventsDelegate? = null
    /**
     * Target for messages parsed out of onDataSent payloads. Only one delegate is held, so each
     * setHandleMessageDelegate call replaces the previous one.
     */
    private var handleMessageDelegate: HandleMessageDelegate? = null

    /**
     * Same effect as setDeviceEventsDelegate(null): afterwards onAddressedRead and onDisconnect
     * only write logs.
     */
    override fun clearDeviceEventsDelegate() {
        deviceEventsDelegate = null
    }

    /**
     * Passing null stops forwarding, so handleMessage silently discards messages parsed
     * afterwards.
     */
    override fun setHandleMessageDelegate(handleMessageDelegate: HandleMessageDelegate?) {
        this.handleMessageDelegate = handleMessageDelegate
    }

    /**
     * Replaces any earlier listener outright; there is no list of listeners.
     */
    override fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate?) {
        this.deviceEventsDelegate = deviceEventsDelegate
    }

    /**
     * telmerexParser receives this instance in onDataSent, so parsed messages reach the registered
     * delegate through here. They are dropped when no delegate is set.
     */
    override fun handleMessage(response: HandleMessageType, rfInterface: RfInterface?) {
        handleMessageDelegate?.handleMessage(response, rfInterface)
    }

    /**
     * Logged as an input event. A null messageInfo yields "-" for both the message id and the
     * mode.
     */
    override fun onEvent(messageInfo: MessageInfo?) {
        val messageId = messageInfo?.text ?: "-"
        // The subject is nullable here, so the else branch is needed and maps a null mode to "-".
        val messageMode = when (messageInfo?.mode) {
            LcMessageMode.PLAIN -> "Plain"
            LcMessageMode.ENCRYPTED_MACED_FILE_KEYS -> "Encrypted"
            else -> "-"
        }
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "backendLcMessageEvent",
            mutableMapOf<String, String>(
                "status" to "backendLcMessageEvent",
                "messageId" to messageId,
                "messageMode" to messageMode
            ), Direction.INPUT
        )
    }

    /**
     * Records the message number as a decimal string together with the interface name, falling
     * back to "-" when the interface is null; no delegate is notified.
     */
    override fun onError(messageNumber: Int, rfInterface: RfInterface?) {
        val rfInterfaceName = rfInterface?.name ?: "-"
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "readerAddedLcMessageEvent",
            mutableMapOf<String, String>(
                "status" to "readerAddedLcMessageEvent",
                "messageNumber" to messageNumber.toString(),
                "interface" to rfInterfaceName
            ), Direction.INPUT
        )
    }

    /**
     * The log entry is written before parsing, so the event is recorded even if the parse call
     * throws.
     */
    override fun onDataSent(bytes: ByteArray?, mode: LcMessageMode?, rfInterface: RfInterface?) {
        val rfInterfaceName = rfInterface?.name ?: "-"
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "readerLcMessageEvent",
            mutableMapOf<String, String>(
                "status" to "readerLcMessageEvent",
                "interface" to rfInterfaceName
            ), Direction.INPUT
        )
        // The bytes are passed on unchecked, null included, and this instance is the delegate the
        // parser answers through.
        telmerexParser.handleMessage(bytes, rfInterface, this)
    }

    override fun onModeChanged(messageMode: LcMessageMode, rfInterface: RfInterface?) {
        // Used as an expression on a non-null enum, this when must cover every LcMessageMode
        // value, so it needs no else. The labels come from string resources and therefore follow
        // the device locale.
        val message = when (messageMode) {
            LcMessageMode.PLAIN -> context.getString(R.string.plain)
            LcMessageMode.ENCRYPTED_MACED_FILE_KEYS -> context.getString(R.string.encryptedMacedFileKeys)
        }
        // A missing interface becomes an empty string here, whereas onError and onDataSent log
        // "-".
        val rfInterfaceName = rfInterface?.name ?: ""
        // Logged under PERIPHERAL and without a "status" key, unlike most other callbacks in this
        // class.
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.PERIPHERAL,
            LogType.INFO,
            "readerLcMessagePollingEvent",
            mutableMapOf(
                "mode" to message,
                "interface" to rfInterfaceName
            ),
            Direction.INPUT
        )
    }

    /**
     * A null addressing mode is logged as "-"; otherwise telmerexParser supplies the display name.
     * The id is logged as its decimal string.
     */
    override fun onFieldActivated(id: Long, mode: AddressingMode?, rfInterface: RfInterface?) {
        val telmerexMode = when (mode) {
            null -> "-"
            else -> telmerexParser.getAddressingModeName(mode)
        }
        val rfInterfaceName = rfInterface?.name ?: ""
        // No direction argument is passed here, unlike onEvent, onError and onDataSent, which pass
        // Direction.INPUT.
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "rfInterfaceActivatedEvent",
            mutableMapOf<String, String>(
                "status" to "rfInterfaceActivatedEvent",
                "mode" to telmerexMode,
                "interface" to rfInterfaceName,
                "id" to id.toString()
            )
        )
    }

    /**
     * Builds the same map as onFieldActivated under a different event name; keep the keys of the
     * two maps in step when changing either.
     */
    override fun onFieldDeactivated(id: Long, mode: AddressingMode?, rfInterface: RfInterface?) {
        val telmerexMode = when (mode) {
            null -> "-"
            else -> telmerexParser.getAddressingModeName(mode)
        }
        val rfInterfaceName = rfInterface?.name ?: ""
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "rfInterfaceDeactivatedEvent",
            mutableMapOf<String, String>(
                "status" to "rfInterfaceDeactivatedEvent",
                "mode" to telmerexMode,
                "interface" to rfInterfaceName,
                "id" to id.toString()
            )
        )
    }

    /**
     * Each call is logged as readerConnectFailedEvent. The reason is the error name from status
     * when one is present, and "-" otherwise.
     */
    override fun onConnect(status: ErrorStatus?, uuid: UUID?, rfInterface: RfInterface?) {
        var rfInterfaceName = ""
        var errorName = "-"
        // Inside let, rfInterface is smart-cast to non-null, so reading its name directly
        // compiles.
        rfInterface?.let {
            rfInterfaceName = rfInterface.name
        }
        status?.error?.let {
            errorName = it.name
        }
        // uuid.toString() on a null UUID yields the text "null", not "-".
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "readerConnectFailedEvent", mutableMapOf(
                "status" to "readerConnectFailedEvent",
                "interface" to rfInterfaceName,
                "uuid" to uuid.toString(),
                "reason" to errorName
            )
        )
    }

    /**
     * Only the session id is logged; a null identified or a null id gives "-".
     */
    override fun onSessionEvent(identified: Identified?) {
        val sessionUUID = identified?.id?.toString() ?: "-"
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "readerReceivedReaderFoundReportEvent", mutableMapOf(
                "status" to "readerReceivedReaderFoundReportEvent",
                "uuid" to sessionUUID
            )
        )
    }

    /**
     * The text built here becomes the log entry's event name itself, with an empty detail map.
     */
    override fun onDataReceived(bytes: ByteArray?, rfInterface: RfInterface?) {
        // Without bytes a fixed resource text is used. With bytes, a different resource text is
        // followed by the toHex form of the payload.
        val message = when (bytes) {
            null -> context.getString(R.string.readerPasswordRequestEventData)
            else -> context.getString(R.string.readerPasswordRequestEvent) + bytes.toHex()
        }

        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, message,
            mutableMapOf()
        )
    }

    /**
     * The only callback here that reports a new connection to deviceEventsDelegate.
     */
    override fun onAddressedRead(
        id: Long,
        addressingMode: AddressingMode,
        readerType: Int,
        uuid: UUID?,
        rfInterface: RfInterface?
    ) {
        // The status value in the map differs from the event name passed just before it.
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.PERIPHERAL, LogType.INFO, "readerConnectEvent", mutableMapOf(
                "status" to "readerConnectEventMessage",
                "id" to id.toString(),
                "mode" to telmerexParser.getAddressingModeName(addressingMode),
                "readerType" to readerType.toString()
            ), Direction.INPUT
        )
        // The delegate is told only after the log entry is written. rfInterface may be null and
        // goes to the mapper unchanged.
        deviceEventsDelegate?.deviceConnected(TelmerexEntitiesMapper.map(rfInterface))
    }

    /**
     * Logs the disconnect, then notifies deviceEventsDelegate with the mapped interface, in the
     * same order as onAddressedRead.
     */
    override fun onDisconnect(uuid: UUID?, rfInterface: RfInterface?) {
        val rfInterfaceName = rfInterface?.name ?: ""
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "readerDisconnectEvent", mutableMapOf(
                "status" to "readerDisconnectEvent",
                "interface" to rfInterfaceName
            )
        )
        deviceEventsDelegate?.deviceDisconnected(TelmerexEntitiesMapper.map(rfInterface))
    }

    override fun onInterfaceStateChanged(rfInterface: RfInterface?, state: RfInterfaceState?) {
        val rfInterfaceName = rfInterface?.name ?: ""
        // telmerexMode here holds the interface state name from telmerexParser, or "-" for a null
        // state.
        val telmerexMode = when (state) {
            null -> "-"
            else -> telmerexParser.getRfInterfaceStateName(state)
        }
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.TELMEREX, LogType.INFO, "sdkRfInterfaceChangeEvent",
            mutableMapOf<String, String>(
                "status" to "sdkRfInterfaceChangeEvent",
                "interface" to rfInterfaceName,
                "state" to telmerexMode
            )
        )
    }

    /**
     * Set by each activateKey call and read only by onActivateKeyError. The helpers that can fail
     * run only inside activateKey, after this is assigned, so the lateinit is initialized whenever
     * it is read. A later activateKey call replaces it, so errors then go to the latest caller.
     */
    private lateinit var activateKeysDelegate: ActivateKeysDelegate

    // Maps a failed key activation to a SollaviaError, logs it and reports it to the activate keys delegate
    private fun onActivateKeyError(e: Exception) {
        // An SdkException with a status is converted by toSollaviaError, using the status reason
        // message. One without a status, and any other exception, becomes FAIL_ACTIVATING_KEYS
        // carrying e.toString().
        val error = when (e) {
            is SdkException -> e.status?.let { it.toSollaviaError(e.status?.reason?.message) }
                ?: SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_KEYS, e.toString())
            else -> SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_KEYS, e.toString())
        }
        logsRepository.saveErrorLog(
            ErrorModel(TelmerexAccessImpl::class.java.simpleName, "activateKeyWithTelmerex", error.type.name, e.toString())
        )
        // Called once per failing file, so a single activateKey request can produce several error
        // responses, and none when every enable call succeeds.
        activateKeysDelegate.activateKeysComplete(SollaviaResponse.Error(error))
    }

    /**
     * Filters the deployed keys by the requested types, logs the batch, then applies either the
     * block-access rules or normal matching to each key. Nothing here reports success to the
     * delegate; only failures from the helpers reach it.
     */
    override fun activateKey(keyTypes: List<KeyType>, virtualKey: VirtualKey?, activateKeysDelegate: ActivateKeysDelegate) {
        this.activateKeysDelegate = activateKeysDelegate
        val filteredKeys = getAllKeys(keyTypes)
        // The summary entry is written only when virtualKey is null.
        logKeysToBeChanged(activate = true, keyTypes, filteredKeys, virtualKey)

        // isBlockAccess is read again for every key, so a preference change during the loop
        // affects the keys that remain.
        filteredKeys.forEach { key ->
            if (preferenceService.isBlockAccess()) {
                // In block-access mode only project markers and multi virtual keys are handled;
                // every other key type is skipped without a log entry.
                when (key.type) {
                    KeyType.PROJECT_MARKER -> {
                        val keyToActive = key as ProjectMarker
                        logsRepository.saveInfoLogDefaultDirection(
                            ComponentType.SDK,
                            LogType.WARNING,
                            "activateKey",
                            mutableMapOf(
                                "status" to "keyLockedMode",
                                "id" to keyToActive.keyId,
                                "description" to keyToActive.keyDescription,
                                "projectId" to keyToActive.keyProjectId.toString(),
                                "type" to KeyType.PROJECT_MARKER.name
                            )
                        )
                        // Project markers bypass the virtualKey filter, so every filtered marker
                        // is enabled even when a virtualKey was given that does not match it.
                        activateMainKey(keyToActive)
                    }
                    KeyType.MULTI_VIRTUAL_KEY -> {
                        val keyToActive = key as MultiVirtualKey
                        // A static-credential multi virtual key whose project id equals
                        // preferenceService.getEvoloSmartProjectId() is logged with a warning and
                        // then still goes through normal matching.
                        if (keyToActive.isStaticCredential && keyToActive.keyProjectId == preferenceService.getEvoloSmartProjectId()) {
                            logsRepository.saveInfoLogDefaultDirection(
                                ComponentType.SDK,
                                LogType.WARNING,
                                "activateKey",
                                mutableMapOf(
                                    "status" to "keyLockedMode",
                                    "id" to keyToActive.keyId,
                                    "description" to keyToActive.keyDescription,
                                    "projectId" to keyToActive.keyProjectId.toString(),
                                    "type" to KeyType.MULTI_VIRTUAL_KEY.name,
                                    "metadata" to (keyToActive.metaDataInfo?.toString() ?: ""),
                                    "subkeys" to keyToActive.subKeys.size.toString()
                                )
                            )
                            activateMatchingKey(keyToActive, virtualKey)
                        } else if (virtualKey == null ||
                            when (virtualKey) {
                                is SubVirtualKey -> keyToActive.keyId == virtualKey.keyId
                                else -> keyToActive.keyId == virtualKey.id
                            }
                        ) {
                            // Other multi virtual keys are never activated in this mode. The
                            // keyBlocked warning is written only when no virtualKey was given or
                            // the key matches it. Example: virtualKey id "K2" with key "K1" gives
                            // no log entry and no activation.
                            logsRepository.saveInfoLogDefaultDirection(
                                ComponentType.SDK,
                                LogType.WARNING,
                                "keyBlocked",
                                mutableMapOf(
                                    "status" to "subVirtualKeyWasBlocked",
                                    "id" to keyToActive.keyId
                                )
                            )
                        }
                    }
                    else -> {}
                }
            } else {
                // Without block access, every filtered key goes through the same matching rules.
                activateMatchingKey(key, virtualKey)
            }
        }
    }

    /**
     * With a virtualKey, acts only on the key whose id matches. Without one, enables the key and,
     * for a multi virtual key, all of its sub keys.
     */
    private fun activateMatchingKey(key: MainKey, virtualKey: VirtualKey?) {
        if (virtualKey != null) {
            // A SubVirtualKey matches through its keyId, any other VirtualKey through its id.
            // Example: a SubVirtualKey with keyId "K1" matches main key "K1", and then only that
            // sub key's neon file is enabled, not the main key's.
            if (when (virtualKey) {
                    is SubVirtualKey -> key.keyId == virtualKey.keyId
                    else -> key.keyId == virtualKey.id
                }
            ) {
                if (virtualKey is SubVirtualKey) {
                    activateSubKey(virtualKey)
                } else {
                    activateMainKey(key)
                }
            }
        } else {
            // The main key comes first, then its sub keys. A failure on the main key is caught
            // inside activateMainKey, so the sub keys are still tried.
            activateMainKey(key)
            if (key is MultiVirtualKey) {
                logsRepository.saveInfoLogDefaultDirection(
                    ComponentType.SDK,
                    LogType.INFO,
                    "ActivateSubKeys",
                    mutableMapOf(
                        "status" to "subVirtualKeysToBeActivated",
                        "id" to key.keyId,
                        "numberSubKey" to key.subKeys.size.toString()
                    )
                )
                // Each sub key is checked against its own activation flag in activateSubKey, so
                // sub keys that are already active are only logged.
                key.subKeys.forEach { subKey ->
                    activateSubKey(subKey)
                }
            }
        }
    }

    /**
     * Logs how many keys a key request covers and which types were asked for; a request aimed at
     * one virtual key writes nothing here.
     */
    private fun logKeysToBeChanged(
        activate: Boolean,
        keyTypes: List<KeyType>,
        filteredKeys: List<MainKey>,
        virtualKey: VirtualKey?
    ) {
        if (virtualKey == null) {
            // Activation uses the same text for action and status, while deactivation uses two
            // different texts.
            val action = when (activate) {
                true -> "keyToBeActivated"
                else -> "deActivateKeys"
            }
            val status = when (activate) {
                true -> "keyToBeActivated"
                else -> "virtualKeysToBeDeActivated"
            }
            // One type is logged by its name and several are joined with commas. An empty keyTypes
            // list gives an empty string, and getAllKeys then returns no keys.
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK, LogType.INFO,
                action,
                mutableMapOf(
                    "status" to status,
                    "number" to filteredKeys.size.toString(),
                    "type" to if (keyTypes.size == 1) {
                        keyTypes[0].name
                    } else {
                        keyTypes.joinToString(",")
                    }
                )
            )
        }
    }

    /**
     * The log entry is written for every key, whether or not it is already active, and its status
     * shows which case applied.
     */
    private fun activateMainKey(key: MainKey) {
        val message = when (key.keyIsActivated) {
            true -> "keyAlreadyActivate"
            else -> "keyActivated"
        }
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.SDK, LogType.INFO,
            "ActivateKey",
            mutableMapOf(
                "status" to message,
                "name" to key.keyName,
                "id" to key.keyId,
                "projectID" to key.keyProjectId.toString()
            )
        )
        // Only inactive keys reach the wrapper. An exception is caught and passed to
        // onActivateKeyError, so the calling loop carries on with the next key.
        if (!key.keyIsActivated) {
            try {
                telmerexWrapper.enableNeonFile(key.neonFile)
            } catch (e: Exception) {
                onActivateKeyError(e)
            }
        }
    }

    private fun activateSubKey(key: SubVirtualKey) {
        // Sub keys are logged by subFileId rather than keyId.
        val keyId = key.subFileId
        val message = if (key.keyIsActivated) "subKeyAlreadyActivate" else "subKeyActivated"
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.SDK, LogType.INFO,
            "ActivateSubKey",
            mutableMapOf(
                "status" to message,
                "name" to key.keyName,
                "id" to keyId,
                "projectId" to key.keyProjectId.toString()
            )
        )
        // Follows the same rule as activateMainKey: skip the wrapper when the sub key is already
        // active, and route exceptions to onActivateKeyError.
        if (!key.keyIsActivated) {
            try {
                telmerexWrapper.enableNeonFile(key.neonFile)
            } catch (e: Exception) {
                onActivateKeyError(e)
            }
        }
    }

    /**
     * Logs and enables each inactive AuditLogsFile in the given list, then reports a single result
     * to the delegate.
     */
    override fun activateAuditLogsFiles(
        auditLogsFiles: List<MainKey>,
        isAll: Boolean,
        delegate: ActivateAuditLogsFilesDelegate
    ) {
        // Holds only the most recent failure. Earlier errors are logged but overwritten, so the
        // delegate sees the last one.
        var errorResponse: SollaviaResponse? = null
        // Runs before the empty check, so an empty request writes this entry and the warning
        // below.
        logAuditLogsFilesChange(true, auditLogsFiles, isAll)
        val action = when (isAll) {
            true -> "activateAllAuditLogsFiles"
            else -> "activateSingleAuditLogsFile"
        }
        // For an empty list, a warning is logged and the method returns without calling the
        // delegate.
        if (auditLogsFiles.isEmpty()) {
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.WARNING,
                action,
                mutableMapOf(
                    "status" to "auditLogsFilesToBeActivated",
                    "number" to "0",
                    "type" to KeyType.AUDIT_LOGS_FILE.name
                )
            )
            return
        }
        // Entries that are not AuditLogsFile are still logged with a status but are never passed
        // to the wrapper.
        for (key in auditLogsFiles) {
            val message = when (key.keyIsActivated) {
                true -> "auditLogsFileAlreadyActivate"
                else -> "auditLogsFileActivated"
            }
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.INFO,
                "activateAuditLogsFile",
                mutableMapOf(
                    "status" to message,
                    "name" to key.keyName,
                    "id" to key.keyId,
                    "projectID" to key.keyProjectId.toString()
                )
            )
            if (key is AuditLogsFile && !key.keyIsActivated) {
                try {
                    telmerexWrapper.enableNeonFile(key.neonFile)
                } catch (e: Exception) {
                    // Same mapping as onActivateKeyError, with FAIL_ACTIVATING_AUDIT_LOGS_FILES as
                    // the fallback type.
                    val error = when (e) {
                        is SdkException -> e.status?.let { it.toSollaviaError(e.status?.reason?.message) }
                            ?: SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_AUDIT_LOGS_FILES, e.toString())
                        else -> SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_AUDIT_LOGS_FILES, e.toString())
                    }
                    logsRepository.saveErrorLog(
                        ErrorModel(
                            TelmerexAccessImpl::class.java.simpleName,
                            "activateAuditLogsFile", error.type.name,
                            e.toString()
                        )
                    )
                    errorResponse = SollaviaResponse.Error(error)
                }
            }
        }
        // Written after the loop whether or not any file failed.
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.SDK,
            LogType.INFO,
            action,
            mapOf("status" to "Audit Logs File/s are active")
        )
        // Success only when no enable call threw. Example: with three files where the second
        // throws, the error is logged, the third is still tried, and the delegate receives the
        // second file's error.
        delegate.activateAuditLogsFilesComplete(
            errorResponse
                ?: SollaviaResponse.Success
        )
    }

    /**
     * Same flow as activateAuditLogsFiles, applied to ConfigurationFile entries and written as
     * if/else instead of an early return.
     */
    override fun activateConfigurationFiles(
        configurationFiles: List<MainKey>,
        isAll: Boolean,
        delegate: ActivateConfigurationFilesDelegate
    ) {
        logConfigurationFilesChange(true, configurationFiles, isAll)
        // For an empty list, only the warning is logged and the delegate is not called.
        if (configurationFiles.isEmpty()) {
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.WARNING,
                "activateConfigurationFiles",
                mutableMapOf(
                    "status" to "configurationFilesToBeActivated",
                    "number" to "0",
                    "type" to KeyType.CONFIGURATION_FILE.name
                )
            )
        } else {
            var errorResponse: SollaviaResponse? = null
            for (key in configurationFiles) {
                val message = when (key.keyIsActivated) {
                    true -> "configurationFileAlreadyActivate"
                    else -> "configurationFileActivated"
                }
                logsRepository.saveInfoLogDefaultDirection(
                    ComponentType.SDK,
                    LogType.INFO,
                    "activateConfigurationFile",
                    mutableMapOf(
                        "status" to message,
                        "name" to key.keyName,
                        "id" to key.keyId,
                        "projectID" to key.keyProjectId.toString()
                    )
                )
                // Entries that are not ConfigurationFile are logged but never enabled.
                if (key is ConfigurationFile && !key.keyIsActivated) {
                    try {
                        telmerexWrapper.enableNeonFile(key.neonFile)
                    } catch (e: Exception) {
                        // Same mapping as the audit logs path, with
                        // FAIL_ACTIVATING_CONFIGURATION_FILES as the fallback type.
                        val error = when (e) {
                            is SdkException -> e.status?.let { it.toSollaviaError(e.status?.reason?.message) }
                                ?: SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_CONFIGURATION_FILES, e.toString())
                            else -> SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_CONFIGURATION_FILES, e.toString())
                        }
                        logsRepository.saveErrorLog(
                            ErrorModel(
                                TelmerexAccessImpl::class.java.simpleName,
                                "activateKeyWithTelmerex",
                                error.type.name, e.toString()
                            )
                        )
                        errorResponse = SollaviaResponse.Error(error)
                    }
                }
            }
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.INFO,
                "activateConfigurationFiles",
                mapOf("status" to "Configuration File/s are active")
            )
            // As with audit logs, only the last failure is passed on, and Success is sent
            // otherwise.
            delegate.activateAllConfigurationFilesComplete(errorResponse ?: SollaviaResponse.Success)
        }
    }

    /**
     * Reads every deployed neon file, converts each with toMainKey, keeps those whose type is in
     * keyTypes and sorts them by keyId ignoring case. Any exception, from the wrapper or the
     * conversion, is logged and yields an empty list, so callers see a failure the same way as
     * finding no matching keys.
     */
    override fun getAllKeys(keyTypes: List<KeyType>): List<MainKey> {
        try {
            val neonKeysFiles = telmerexWrapper.getNeonFilesByState(NeonFileState.DEPLOYED).map { it.toMainKey() }
            val foundKeys = neonKeysFiles.filter { it.type in keyTypes }
            // Locale.ROOT keeps the lowercase step independent of the device locale. Example: ids
            // "b", "A", "c" come out as "A", "b", "c".
            return foundKeys.sortedBy { it.keyId.lowercase(Locale.ROOT) }
        } catch (e: Exception) {
            logsRepository.saveErrorLog(
                ErrorModel(
                    TelmerexAccessImpl::class.java.simpleName, "getAllKeys",
                    context.getString(R.string.activateOneKey), e.toString()
                )
            )
        }
        return emptyList()
    }

    /**
     * Same read and sort as getAllKeys with the type fixed to AUDIT_LOGS_FILE; the count is logged
     * only on success.
     */
    override fun getAllAuditLogsFiles(): List<MainKey> {
        try {
            val neonKeysFiles = telmerexWrapper.getNeonFilesByState(NeonFileState.DEPLOYED).map { it.toMainKey() }
            val allAuditLogsFiles = neonKeysFiles.filter { it.type == KeyType.AUDIT_LOGS_FILE }
            val auditLogsFiles = allAuditLogsFiles.sortedBy { it.keyId.lowercase(Locale.ROOT) }
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.INFO,
                "getAllAuditLogsFiles",
                mapOf("Available audit logs files" to auditLogsFiles.size.toString())
            )
            return auditLogsFiles
        } catch (e: Exception) {
            logsRepository.saveErrorLog(
                ErrorModel(
                    TelmerexAccessImpl::class.java.simpleName,
                    "getAllAuditLogsFiles",
                    context.getString(R.string.getAuditLogsFile), e.toString()
                )
            )
        }
        return emptyList()
    }

    /**
     * Same read and sort as getAllKeys with the type fixed to CONFIGURATION_FILE; the count is
     * logged only on success.
     */
    override fun getAllConfigurationFiles(): List<MainKey> {
        try {
            val neonKeysFiles = telmerexWrapper.getNeonFilesByState(NeonFileState.DEPLOYED).map { it.toMainKey() }
            val allConfigurationFiles = neonKeysFiles.filter { it.type == KeyType.CONFIGURATION_FILE }
            val configurationFiles = allConfigurationFiles.sortedBy { it.keyId.lowercase(Locale.ROOT) }
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.INFO,
                "getAllConfigurationFiles",
                mapOf("Available configuration files" to configurationFiles.size.toString())
            )
            return configurationFiles
        } catch (e: Exception) {
            logsRepository.saveErrorLog(
                ErrorModel(
                    TelmerexAccessImpl::class.java.simpleName, "getAllConfigurationFiles",
                    context.getString(R.string.activateOneKey), e.toString()
                )
            )
        }
        return emptyList()
    }

    /**
     * Uses the same id matching as activation, but with no block-access check and no sub-key
     * handling. A SubVirtualKey only selects its main key through keyId, and that main key is what
     * gets disabled.
     */
    override fun deactivateKeys(keyTypes: List<KeyType>, virtualKey: VirtualKey?, delegate: DeactivateKeysDelegate) {
        val filteredKeys = getAllKeys(keyTypes)
        logKeysToBeChanged(false, keyTypes, filteredKeys, virtualKey)
        // Success is never reported to the delegate from here; each failing key produces its own
        // error call.
        filteredKeys.forEach { key ->
            if (virtualKey != null) {
                if (when (virtualKey) {
                        is SubVirtualKey -> key.keyId == virtualKey.keyId
                        else -> key.keyId == virtualKey.id
                    }
                ) {
                    deactivateKey(key, delegate)
                }
            } else {
                deactivateKey(key, delegate)
            }
        }
    }

    /**
     * Disables the key only when it is active, logging keyDeActivated before the wrapper call and
     * keyAlreadyDeActivated otherwise.
     */
    private fun deactivateKey(key: MainKey, deactivateKeysDelegate: DeactivateKeysDelegate) {
        if (key.keyIsActivated) {
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK, LogType.INFO,
                "DeactivateKey",
                mutableMapOf(
                    "status" to "keyDeActivated", "name" to key.keyName,
                    "id" to key.keyId, "projectID" to key.keyProjectId.toString()
                )
            )
            try {
                telmerexWrapper.disableNeonFile(key.neonFile)
            } catch (e: Exception) {
                // Unlike activation, toSollaviaError receives null instead of the status reason
                // message; the fallback type is FAIL_ACTIVATING_KEYS.
                val error = when (e) {
                    is SdkException -> e.status?.let { it.toSollaviaError(null) }
                        ?: SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_KEYS, e.toString())
                    else -> SollaviaError(SollaviaError.ErrorType.FAIL_ACTIVATING_KEYS, e.toString())
                }
                logsRepository.saveErrorLog(
                    ErrorModel(
                        TelmerexAccessImpl::class.java.simpleName, "deactivateKey",
                        error.type.name, context.getString(R.string.deActivateOneKey) + key.keyName + e
                    )
                )
                // Each failure calls the delegate on its own, and the remaining keys are still
                // processed.
                deactivateKeysDelegate.deActivateKeysComplete(SollaviaResponse.Error(error))
            }
        } else {
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK, LogType.INFO,
                "DeactivateKey",
                mutableMapOf(
                    "status" to "keyAlreadyDeActivated",
                    "name" to key.keyName, "id" to key.keyId,
                    "projectID" to key.keyProjectId.toString()
                )
            )
        }
    }

    /**
     * Disables each active ConfigurationFile in the list and always ends with one delegate call,
     * which is Success when the list is empty or nothing failed.
     */
    override fun deactivateConfigurationFiles(
        configurationFiles: List<MainKey>,
        isAll: Boolean,
        delegate: DeactivateConfigurationFilesDelegate
    ) {
        logConfigurationFilesChange(false, configurationFiles, isAll)
        var errorResponse: SollaviaResponse? = null
        // Entries that are not ConfigurationFile are skipped without any log entry, whereas the
        // activation path still logs them.
        configurationFiles.forEach { key ->
            if (key is ConfigurationFile) {
                if (key.keyIsActivated) {
                    logsRepository.saveInfoLogDefaultDirection(
                        ComponentType.SDK, LogType.INFO,
                        "deactivateConfigurationFile",
                        mutableMapOf(
                            "status" to "configurationFileDeactivated", "name" to key.keyName,
                            "id" to key.keyId, "projectID" to key.keyProjectId.toString()
                        )
                    )
                    try {
                        telmerexWrapper.disableNeonFile(key.neonFile)
                    } catch (e: Exception) {
                        val error = when (e) {
                            is SdkException -> e.status?.let { it.toSollaviaError(null) }
                                ?: SollaviaError(SollaviaError.ErrorType.FAIL_DEACTIVATE_CONFIGURATION_FILES, e.toString())
                            else -> SollaviaError(SollaviaError.ErrorType.FAIL_DEACTIVATE_CONFIGURATION_FILES, e.toString())
                        }
                        logsRepository.saveErrorLog(
                            ErrorModel(
                                TelmerexAccessImpl::class.java.simpleName, "deactivateKey",
                                error.type.name, context.getString(R.string.deActivateOneKey) + key.keyName + e
                            )
                        )
                        // The last failure wins; earlier ones are only logged.
                        errorResponse = SollaviaResponse.Error(error)
                    }
                } else {
                    logsRepository.saveInfoLogDefaultDirection(
                        ComponentType.SDK, LogType.INFO,
                        "deactivateConfigurationFile",
                        mutableMapOf(
                            "status" to "configurationFileAlreadyDeactivated", "name" to key.keyName,
                            "id" to key.keyId, "projectID" to key.keyProjectId.toString()
                        )
                    )
                }
            }
        }
        delegate.deactivateAllConfigurationFilesComplete(errorResponse ?: SollaviaResponse.Success)
    }

    /**
     * Chooses the action text from activate and isAll. Example: activate false with isAll true
     * gives "deactivateAllConfigurationFiles" and status "configurationFilesToBeDeactivated".
     */
    private fun logConfigurationFilesChange(
        activate: Boolean,
        configurationFilesToDeactivate: List<MainKey>,
        isAll: Boolean
    ) {
        val action = if (activate) {
            if (isAll) {
                "activateAllConfigurationFiles"
            } else "activateSingleConfigurationFile"
        } else {
            if (isAll) {
                "deactivateAllConfigurationFiles"
            } else "deactivateSingleConfigurationFile"
        }
        val status = if (activate) {
            "configurationFilesToBeActivated"
        } else "configurationFilesToBeDeactivated"
        // The logged number is the size of the list passed in, including entries that are later
        // skipped because of their type.
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.SDK,
            LogType.INFO,
            action,
            mutableMapOf(
                "status" to status,
                "number" to configurationFilesToDeactivate.size.toString(),
                "type" to KeyType.CONFIGURATION_FILE.name
            )
        )
    }

    /**
     * Same flow as deactivateConfigurationFiles, applied to AuditLogsFile entries with
     * FAIL_DEACTIVATING_AUDIT_LOGS_FILES as the fallback type.
     */
    override fun deactivateAuditLogsFiles(
        auditLogsFiles: List<MainKey>,
        isAll: Boolean,
        delegate: DeactivateAuditLogsFilesDelegate
    ) {
        logAuditLogsFilesChange(false, auditLogsFiles, isAll)
        var errorResponse: SollaviaResponse? = null
        auditLogsFiles.forEach { auditLogsFile ->
            if (auditLogsFile is AuditLogsFile) {
                if (auditLogsFile.keyIsActivated) {
                    logsRepository.saveInfoLogDefaultDirection(
                        ComponentType.SDK, LogType.INFO,
                        "deactivateAuditLogsFile",
                        mutableMapOf(
                            "status" to "auditLogsFileDeactivated",
                            "name" to auditLogsFile.keyName, "id" to auditLogsFile.keyId,
                            "projectID" to auditLogsFile.keyProjectId.toString()
                        )
                    )
                    try {
                        telmerexWrapper.disableNeonFile(auditLogsFile.neonFile)
                    } catch (e: Exception) {
                        val error = when (e) {
                            is SdkException -> e.status?.let { it.toSollaviaError(null) }
                                ?: SollaviaError(SollaviaError.ErrorType.FAIL_DEACTIVATING_AUDIT_LOGS_FILES, e.toString())
                            else -> SollaviaError(SollaviaError.ErrorType.FAIL_DEACTIVATING_AUDIT_LOGS_FILES, e.toString())
                        }
                        // Here resource texts are put in front of both the error type name and the
                        // message.
                        logsRepository.saveErrorLog(
                            ErrorModel(
                                TelmerexAccessImpl::class.java.simpleName, "deactivateAuditLogsFile",
                                context.getString(R.string.activateAuditLogsFile) + error.type.name,
                                context.getString(R.string.deactivateAuditLogsFile) + auditLogsFile.keyName + e
                            )
                        )
                        errorResponse = SollaviaResponse.Error(error)
                    }
                } else {
                    logsRepository.saveInfoLogDefaultDirection(
                        ComponentType.SDK, LogType.INFO,
                        "deactivateAuditLogsFile",
                        mutableMapOf(
                            "status" to "auditLogsFileAlreadyDeactivated",
                            "name" to auditLogsFile.keyName, "id" to auditLogsFile.keyId,
                            "projectID" to auditLogsFile.keyProjectId.toString()
                        )
                    )
                }
            }
        }
        // Always called: Success when nothing failed, including for an empty list, otherwise the
        // last error.
        delegate.deActivateAuditLogsFilesComplete(errorResponse ?: SollaviaResponse.Success)
    }

    /**
     * Uses the same decision table as logConfigurationFilesChange. Example: activate true with
     * isAll false gives "activateSingleAuditLogsFile" with status "auditLogsFilesToBeActivated".
     */
    private fun logAuditLogsFilesChange(
        activate: Boolean,
        auditLogsFiles: List<MainKey>,
        isAll: Boolean
    ) {
        val action = if (activate) {
            if (isAll) {
                "activateAllAuditLogsFiles"
            } else {
                "activateSingleAuditLogsFile"
            }
        } else {
            if (isAll) {
                "deactivateAllAuditLogsFiles"
            } else {
                "deactivateSingleAuditLogsFile"
            }
        }
        val status = if (activate) {
            "auditLogsFilesToBeActivated"
        } else {
            "auditLogsFilesToBeDeactivated"
        }
        logsRepository.saveInfoLogDefaultDirection(
            ComponentType.SDK,
            LogType.INFO,
            action,
            mutableMapOf(
                "status" to status,
                "number" to auditLogsFiles.size.toString(),
                "type" to KeyType.AUDIT_LOGS_FILE.name
            )
        )
    }
}
