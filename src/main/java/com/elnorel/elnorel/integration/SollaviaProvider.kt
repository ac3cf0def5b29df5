package com.elnorel.elnorel.integration

import android.content.Context
import androidx.annotation.VisibleForTesting
import app.camera.EnvironmentProvider
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.user.BmxSollaviaMobileCredential
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sollavia.sdk.SollaviaSDK
import com.sollavia.sdk.SollaviaSdkFactory
import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegateV2
import com.sollavia.sdk.core.responses.AuditLogsFilesProgressDelegate
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.core.responses.StartDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.core.entities.FileRfInterface
import com.sollavia.sdk.domain.Interface
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.response.ProgressStatus
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.StartResponse
import com.sollavia.sdk.domain.response.SynchronizationResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.AppLogger

/**
 * The app's side of the Sollavia tap-to-unlock SDK: starts it, registers the user's mobile
 * credential, keeps its keys in sync and reports sync results, device and file events to the
 * screens. The SDK is made on first use, so a user without a Sollavia lock never loads it.
 */
class SollaviaProvider(
    private val context: Context,
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val environmentProvider: EnvironmentProvider,
) {
    /** Makes the SDK; a test hands in its own SDK here. */
    @VisibleForTesting
    var sdkFactory: (Context) -> SollaviaSDK = { SollaviaSdkFactory.create(it) }

    private var sdk: SollaviaSDK? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val syncResult = MutableStateFlow<SollaviaSyncResult>(SollaviaSyncResult.Unknown)
    private val syncCompleted = MutableSharedFlow<SollaviaSyncResult>(extraBufferCapacity = 8)
    private val deviceEvents = MutableSharedFlow<SollaviaDeviceEvent>(extraBufferCapacity = 8)
    private val fileEvents = MutableSharedFlow<SollaviaFileEvent>(extraBufferCapacity = 8)
    private val syncProgress = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 8)

    @Volatile private var setupInProgress = false
    @Volatile private var syncInFlight = false

    /** Makes the SDK and starts it with this environment's configuration. */
    fun initialize() {
        val configuration = readConfiguration()
        if (configuration == null) {
            AppLogger.coreLogger.logErrorMessage(TAG, "Sollavia configuration is missing, cannot start the SDK")
            syncResult.value = SollaviaSyncResult.SpecificError("Sollavia configuration is missing")
            return
        }
        val sdk = sdk ?: sdkFactory(context).also { sdk = it }
        setupInProgress = true
        sdk.start(configuration, object : StartDelegate { override fun startComplete(response: StartResponse) {
            if (response is StartResponse.Error) {
                setupInProgress = false
                AppLogger.coreLogger.logErrorMessage(TAG, "Sollavia start failed: ${response.sollaviaError}")
                syncResult.value = SollaviaSyncResult.SpecificError(response.sollaviaError.text.ifEmpty { "Sollavia start failed" })
            } else {
                AppLogger.coreLogger.logInfo(TAG, "Sollavia started, registered=${sdk.isRegistered()}")
                if (sdk.isRegistered()) setupInProgress = false
            }
        } })
    }

    /** Turns tap to unlock on: starts the SDK if needed and opens its Bluetooth interface. */
    fun enable() {
        if (sdk == null) initialize()
        sdk?.activateInterface(Interface.BLE)
    }

    fun isRegistered(): Boolean = sdk?.isRegistered() == true

    /** Registered and holding at least one key, so a tap can open a lock. */
    fun isReady(): Boolean = isRegistered() && sdk?.getAllKeys()?.isNotEmpty() == true

    fun isSetupInProgress(): Boolean = setupInProgress

    fun isTapToUnlockEnabled(): Boolean = isReady()

    /**
     * Registers the credential that the backend made for this device: the SDK's registration with
     * the credential's identifier, then its confirmation with the verification token, then a sync.
     */
    fun submitCredential(credential: BmxSollaviaMobileCredential) {
        val sdk = sdk ?: return failSync("Sollavia SDK is not started")
        setupInProgress = true
        sdk.initRegister(credential.credentialIdentifier ?: credential.id, ConfirmMethod.CUSTOM, object : InitRegisterDelegate { override fun initRegisterComplete(initResponse: RegisterResponse) {
            if (initResponse is RegisterResponse.Error) {
                failSync(initResponse.registerError.text.ifEmpty { "Sollavia registration failed" })
                return
            }
            sdk.confirmRegister(credential.verificationToken, object : ConfirmRegisterDelegate { override fun confirmRegisterComplete(confirmResponse: RegisterResponse) {
                if (confirmResponse is RegisterResponse.Error) {
                    failSync(confirmResponse.registerError.text.ifEmpty { "Sollavia registration confirmation failed" })
                } else {
                    scope.launch { synchronize() }
                }
            } })
        } })
    }

    /** Syncs again so that the keys of the stored credential are fetched. */
    fun registerCredential() {
        scope.launch { synchronize() }
    }

    /**
     * Syncs the keys with the backend. A sync that brings no key leaves the device registered
     * without keys; otherwise the keys are activated.
     */
    suspend fun synchronize(): Result<Unit> {
        val sdk = sdk ?: run {
            syncInFlight = false
            return Result.failure(IllegalStateException("Sollavia SDK is not started"))
        }
        syncInFlight = true
        val response = suspendCancellableCoroutine { cont ->
            sdk.synchronize(object : SynchronizeDelegate { override fun synchronizeComplete(response: SynchronizationResponse) = cont.resume(response) })
        }
        syncInFlight = false
        setupInProgress = false
        val result = when (response) {
            is SynchronizationResponse.Error -> {
                val message = response.error.text.ifEmpty { "Sollavia sync failed" }
                failSync(message)
                return Result.failure(IllegalStateException(message))
            }
            is SynchronizationResponse.Success -> {
                val keyCount = sdk.getAllKeys().size
                if (keyCount == 0) {
                    AppLogger.coreLogger.logWarningMessage(TAG, SollaviaRegisteredSyncNoKeysException(keyCount).message)
                    SollaviaSyncResult.RegisteredNoKeys()
                } else {
                    activateAllKeys()
                    SollaviaSyncResult.Idle
                }
            }
        }
        syncResult.value = result
        syncCompleted.tryEmit(result)
        return Result.success(Unit)
    }

    /** Starts a sync unless one is running; true when this call started it. */
    fun startTapToUnlockSync(): Boolean {
        if (syncInFlight) return false
        syncInFlight = true
        scope.launch { synchronize() }
        return true
    }

    /** Syncs the smart lock keys in the background, starting the SDK first when needed. */
    fun syncSmartLock() {
        if (sdk == null) initialize()
        startTapToUnlockSync()
    }

    fun activateAllKeys() {
        sdk?.activateAllKeys(object : ActivateKeysDelegate { override fun activateKeysComplete(response: SollaviaResponse) {
            if (response is SollaviaResponse.Error) {
                AppLogger.coreLogger.logErrorMessage(TAG, "activateAllKeys failed: ${response.sollaviaError}")
            }
        } })
    }

    /** Restarts the Bluetooth interface so that nearby locks are found again. */
    fun refreshDevices() {
        sdk?.deactivateInterface(Interface.BLE)
        sdk?.activateInterface(Interface.BLE)
    }

    fun clearSyncState() {
        setupInProgress = false
        syncResult.value = SollaviaSyncResult.Unknown
    }

    fun logOut() {
        sdk?.logOut(object : LogoutDelegate { override fun logoutDidComplete(response: RegisterResponse) {
            AppLogger.coreLogger.logInfo(TAG, "Sollavia logout: $response")
        } })
        clearSyncState()
    }

    /** The latest sync result; Unknown until a sync has finished. */
    fun observeSyncResult(): StateFlow<SollaviaSyncResult> = syncResult

    /** One value each time a sync finishes. */
    fun syncEvents(): Flow<SollaviaSyncResult> = syncCompleted

    /** Connection events of the lock being talked to, until [stopDeviceEvents]. */
    fun deviceEvents(): Flow<SollaviaDeviceEvent> {
        sdk?.setDeviceEventsDelegate(object : DeviceEventsDelegate {
            override fun deviceConnected(rfInterface: FileRfInterface) {
                deviceEvents.tryEmit(SollaviaDeviceEvent.DEVICE_CONNECTED)
            }

            override fun deviceDisconnected(rfInterface: FileRfInterface) {
                deviceEvents.tryEmit(SollaviaDeviceEvent.DEVICE_DISCONNECTED)
            }
        })
        return deviceEvents
    }

    fun stopDeviceEvents() {
        sdk?.clearDeviceEventsDelegate()
    }

    /** File events (a file deployed by the backend, a file read by a lock), until [stopFileEvents]. */
    fun fileEvents(): Flow<SollaviaFileEvent> {
        sdk?.setFileEventsDelegate(object : FileEventsDelegate {
            override fun deviceReadFile(mainKey: MainKey?) {
                fileEvents.tryEmit(SollaviaFileEvent.DEVICE_READ_FILE)
            }

            override fun deviceWriteFile(mainKey: MainKey?) {}

            override fun backendFileChanged(mainKey: MainKey?) {
                fileEvents.tryEmit(SollaviaFileEvent.BACKEND_FILE_DEPLOYED)
            }
        })
        return fileEvents
    }

    fun stopFileEvents() {
        sdk?.clearFileEventsDelegate()
    }

    /** The audit log upload as (done, total) file counts. */
    fun syncProgress(): Flow<Pair<Int, Int>> {
        sdk?.setAuditLogsFilesProgressDelegate(object : AuditLogsFilesProgressDelegate { override fun progressStatusUpdated(progressStatus: ProgressStatus) {
            syncProgress.tryEmit((progressStatus.currentCount ?: 0) to (progressStatus.totalCount ?: 0))
        } })
        return syncProgress
    }

    fun getConfigFileCount(): Int = sdk?.getAllConfigurationFiles()?.size ?: 0

    fun getAuditLogFileCount(): Int = sdk?.getAllAuditLogsFiles()?.size ?: 0

    suspend fun activateConfigFiles(): Result<Unit> {
        val sdk = sdk ?: return Result.failure(IllegalStateException("Sollavia SDK is not started"))
        val response = suspendCancellableCoroutine { cont ->
            sdk.activateAllConfigurationFiles(object : ActivateConfigurationFilesDelegateV2 { override fun activateConfigurationFilesComplete(response: SollaviaResponse) = cont.resume(response) })
        }
        return response.toResult("activateConfigFiles")
    }

    suspend fun activateAuditLogFiles(): Result<Unit> {
        val sdk = sdk ?: return Result.failure(IllegalStateException("Sollavia SDK is not started"))
        val response = suspendCancellableCoroutine { cont ->
            sdk.activateAllAuditLogsFiles(object : ActivateAuditLogsFilesDelegate { override fun activateAuditLogsFilesComplete(response: SollaviaResponse) = cont.resume(response) })
        }
        return response.toResult("activateAuditLogFiles")
    }

    private fun SollaviaResponse.toResult(operation: String): Result<Unit> = when (this) {
        is SollaviaResponse.Success -> Result.success(Unit)
        is SollaviaResponse.Error -> Result.failure(IllegalStateException("$operation failed: ${sollaviaError.type} ${sollaviaError.text}"))
    }

    private fun failSync(message: String) {
        setupInProgress = false
        AppLogger.coreLogger.logErrorMessage(TAG, message)
        val result = SollaviaSyncResult.SpecificError(message)
        syncResult.value = result
        syncCompleted.tryEmit(result)
    }

    /**
     * The SDK's project settings for this environment, from remote config (every non-PROD
     * environment reads the dev values, as for the other lock SDKs). Null when any is missing.
     */
    private fun readConfiguration(): Configuration? {
        val suffix = if (environmentProvider.getEnvironment() == AccountType.PROD) "" else "_dev"
        val appId = firebaseRemoteConfig.getString("sollavia_mobile_app_id$suffix").toLongOrNull() ?: return null
        val userName = firebaseRemoteConfig.getString("sollavia_user_name$suffix").ifEmpty { return null }
        val password = firebaseRemoteConfig.getString("sollavia_password$suffix").ifEmpty { return null }
        val serverUrl = firebaseRemoteConfig.getString("sollavia_server_url$suffix").ifEmpty { return null }
        val projectId = firebaseRemoteConfig.getString("sollavia_project_id$suffix").toLongOrNull()
        return Configuration(appId, userName, password, serverUrl, projectId)
    }

    private companion object {
        private const val TAG = "SollaviaProvider"
    }
}
