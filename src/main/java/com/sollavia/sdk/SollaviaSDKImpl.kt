/*
 * Exposes the SDK's public operations through one facade that hands each call to an injected
 * interactor, a repository, or a package-level function. The constructor loads the native
 * sqlcipher library and has Dagger fill the lateinit fields, but only when it gets a non-null
 * Context; with null, none of those fields is set. Longer operations are launched as
 * fire-and-forget coroutines on the IO dispatcher and, when they take a delegate, report back only
 * through it. Getters and delegate setters run synchronously on the caller's thread. Many methods
 * first check whether a field was initialized and fall back to false, an empty list, an empty
 * string, doing nothing, or an SDK_NOT_STARTED error response.
 */
package com.sollavia.sdk

import android.content.Context

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.AccessDelegate
import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegateV2
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.AuditLogsFilesProgressDelegate
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegateV2
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.core.responses.StartDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate
import com.sollavia.sdk.di.DaggerInjector
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.Interface
import com.sollavia.sdk.domain.PushType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError
import com.sollavia.sdk.feature.access.interactor.AccessInteractor
import com.sollavia.sdk.feature.logs.interactor.LogsInteractor
import com.sollavia.sdk.feature.register.interactor.RegisterInteractor
import com.sollavia.sdk.feature.start.interactor.StartInteractor
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor
import com.sollavia.sdk.feature.wallet.interactor.TelmerexWalletInteractor

import java.text.ParseException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch

/**
 * With a null Context, the instance has no injected fields. That is why many members check
 * isInitialized before touching them.
 */
class SollaviaSDKImpl(context: Context?) : SollaviaSDK {

    //region Constructor
    init {
        if (context != null) {
            // Loads sqlcipher before any injected object is created. System.loadLibrary throws
            // UnsatisfiedLinkError if the native library is not packaged with the app.
            System.loadLibrary("sqlcipher")
            // The injector is initialized with the Context before libraryComponent is read on the
            // next line.
            DaggerInjector.initialize(context)
            // Field injection fills the @Inject lateinit properties below; within this class, this
            // is their only assignment.
            DaggerInjector.libraryComponent.inject(this)
        }
    }
    //endregion

    //region Interactors
    @Inject
    lateinit var startInteractor: StartInteractor

    /**
     * Read here only by isRegistered; register, confirm and logout go through package-level
     * functions that receive this instance.
     */
    @Inject
    lateinit var registerInteractor: RegisterInteractor

    /**
     * Backs keys, configuration files, audit logs files and the event delegate setters.
     */
    @Inject
    lateinit var accessInteractor: AccessInteractor

    /**
     * Holds the logs that getLogs and getErrorLogs copy out.
     */
    @Inject
    lateinit var logsInteractor: LogsInteractor

    @Inject
    lateinit var utilsInteractor: UtilsInteractor

    /**
     * Used directly, with no interactor in between, to switch log collection on or off.
     */
    @Inject
    lateinit var logsRepository: LogsRepository

    /**
     * Called directly only by getCredentialInfo; provisioning goes through a package-level
     * function.
     */
    @Inject
    lateinit var telmerexWalletInteractor: TelmerexWalletInteractor
    //endregion

    //region StartInteractor
    override fun start(configuration: Configuration, delegate: StartDelegate) {
        // Hands off to the private startSDK, so start returns before startup has done any work.
        startSDK(configuration, delegate)
    }

    private fun startSDK(sdkConfiguration: Configuration, startResponseDelegate: StartDelegate) {
        // A new scope is created for each call and not kept, so the launched job has no handle
        // here to cancel it. The result arrives only through the delegate.
        CoroutineScope(IO).launch {
            // startSdk receives this whole instance rather than separate interactors.
            startSdk(this@SollaviaSDKImpl, sdkConfiguration, startResponseDelegate)
        }
    }
    //endregion

    //region RegisterInteractor
    override fun confirmRegister(token: String, delegate: ConfirmRegisterDelegate) {
        CoroutineScope(IO).launch {
            // The trailing () calls the action's invoke operator right after it is built; the
            // action gets this instance, the token and the delegate.
            ConfirmRegisterAction(this@SollaviaSDKImpl, token, delegate)()
        }
    }

    override fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate) {
        CoroutineScope(IO).launch {
            // The qualified name sends the call to the package-level initRegister rather than to
            // this class's override of the same name.
            com.sollavia.sdk.initRegister(this@SollaviaSDKImpl, id, confirm, delegate)
        }
    }

    override fun logOut(delegate: LogoutDelegate) {
        CoroutineScope(IO).launch {
            // Qualified for the same reason: it targets the package-level logOut, not this method.
            com.sollavia.sdk.logOut(this@SollaviaSDKImpl, delegate)
        }
    }

    override fun isRegistered(): Boolean {
        // An instance built with a null Context always reports not registered, because the check
        // short-circuits to false.
        if (::registerInteractor.isInitialized) {
            return registerInteractor.isRegistered()
        }

        return false
    }
    //endregion

    //region AccessInteractor
    override fun setAccessDelegate(delegate: AccessDelegate) {
        // Without injection the delegate is dropped silently, and the caller gets no sign that it
        // was ignored.
        if (::accessInteractor.isInitialized) {
            accessInteractor.setAccessDelegate(delegate)
        }
    }

    override fun activateAllKeys(delegate: ActivateKeysDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.activateAllKeys(delegate)
        }
    }

    override fun activateKey(key: VirtualKey, delegate: ActivateKeysDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.activateKey(key, delegate)
        }
    }

    override fun deActivateAllKeys(delegate: DeactivateKeysDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.deActivateAllKeys(delegate)
        }
    }

    override fun deActivateKey(key: VirtualKey, delegate: DeactivateKeysDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.deActivateKey(key, delegate)
        }
    }

    override fun activateAllConfigurationFiles(delegate: ActivateConfigurationFilesDelegate) {
        CoroutineScope(IO).launch {
            // The check runs inside the coroutine, so even the SDK_NOT_STARTED error reaches the
            // delegate on an IO thread, after this method has returned.
            if (::accessInteractor.isInitialized) {
                accessInteractor.activateAllConfigurationFiles(delegate)
            } else {
                delegate.activateAllConfigurationFilesComplete(
                    SollaviaResponse.Error(
                        SollaviaError(SollaviaError.ErrorType.SDK_NOT_STARTED, "Interactor is not initialized")
                    )
                )
            }
        }
    }

    /**
     * Kotlin picks this overload from the delegate's static type. The flow is the same as above,
     * but every response is forwarded to the V2 callback.
     */
    override fun activateAllConfigurationFiles(delegate: ActivateConfigurationFilesDelegateV2) {
        // Adapts the V2 delegate to the delegate type the interactor works with
        val oldDelegate = object : ActivateConfigurationFilesDelegate {
            override fun activateAllConfigurationFilesComplete(response: SollaviaResponse) {
                delegate.activateConfigurationFilesComplete(response)
            }
        }
        CoroutineScope(IO).launch {
            if (::accessInteractor.isInitialized) {
                accessInteractor.activateAllConfigurationFiles(oldDelegate)
            } else {
                // The error path also goes through the adapter, so V2 callers receive
                // SDK_NOT_STARTED through activateConfigurationFilesComplete.
                oldDelegate.activateAllConfigurationFilesComplete(
                    SollaviaResponse.Error(
                        SollaviaError(SollaviaError.ErrorType.SDK_NOT_STARTED, "Interactor is not initialized")
                    )
                )
            }
        }
    }

    override fun activateConfigurationFile(
        mainKey: MainKey,
        delegate: ActivateConfigurationFilesDelegateV2
    ) {
        // Adapts the V2 delegate to the delegate type the interactor works with
        val oldDelegate = object : ActivateConfigurationFilesDelegate {
            // The single-file path reuses the old all-files callback name. The V2 caller still
            // gets each response through activateConfigurationFilesComplete.
            override fun activateAllConfigurationFilesComplete(response: SollaviaResponse) {
                delegate.activateConfigurationFilesComplete(response)
            }
        }
        CoroutineScope(IO).launch {
            // Passing the MainKey limits the operation to that one configuration file.
            accessInteractor.activateConfigurationFiles(mainKey, oldDelegate)
        }
    }

    override fun deactivateAllConfigurationFiles(delegate: DeactivateConfigurationFilesDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.deactivateAllConfigurationFiles(delegate)
        }
    }

    override fun deactivateAllConfigurationFiles(delegate: DeactivateConfigurationFilesDelegateV2) {
        // Adapts the V2 delegate to the delegate type the interactor works with
        val oldDelegate = object : DeactivateConfigurationFilesDelegate {
            // Each deactivation response the interactor reports is forwarded unchanged to the V2
            // callback.
            override fun deactivateAllConfigurationFilesComplete(response: SollaviaResponse) {
                delegate.deactivateConfigurationFilesComplete(response)
            }
        }
        CoroutineScope(IO).launch {
            accessInteractor.deactivateAllConfigurationFiles(oldDelegate)
        }
    }

    override fun deactivateConfigurationFile(
        mainKey: MainKey,
        delegate: DeactivateConfigurationFilesDelegateV2
    ) {
        // Adapts the V2 delegate to the delegate type the interactor works with
        val oldDelegate = object : DeactivateConfigurationFilesDelegate {
            override fun deactivateAllConfigurationFilesComplete(response: SollaviaResponse) {
                delegate.deactivateConfigurationFilesComplete(response)
            }
        }
        CoroutineScope(IO).launch {
            // Passing the MainKey limits deactivation to that one configuration file.
            accessInteractor.deactivateConfigurationFiles(mainKey, oldDelegate)
        }
    }

    override fun activateAllAuditLogsFiles(delegate: ActivateAuditLogsFilesDelegate) {
        CoroutineScope(IO).launch {
            if (::accessInteractor.isInitialized) {
                accessInteractor.activateAllAuditLogsFiles(delegate)
            } else {
                // Same fallback as for configuration files: the SDK_NOT_STARTED error is delivered
                // on the IO thread through the delegate.
                delegate.activateAuditLogsFilesComplete(
                    SollaviaResponse.Error(
                        SollaviaError(SollaviaError.ErrorType.SDK_NOT_STARTED, "Interactor is not initialized")
                    )
                )
            }
        }
    }

    override fun activateAuditLogsFile(mainKey: MainKey, delegate: ActivateAuditLogsFilesDelegate) {
        CoroutineScope(IO).launch {
            // Passing the MainKey limits activation to that one audit logs file.
            accessInteractor.activateAuditLogsFiles(mainKey, delegate)
        }
    }

    override fun deactivateAllAuditLogsFiles(delegate: DeactivateAuditLogsFilesDelegate) {
        CoroutineScope(IO).launch {
            accessInteractor.deactivateAllAuditLogsFiles(delegate)
        }
    }

    override fun deactivateAuditLogsFile(
        mainKey: MainKey,
        delegate: DeactivateAuditLogsFilesDelegate
    ) {
        CoroutineScope(IO).launch {
            accessInteractor.deactivateAuditLogsFiles(mainKey, delegate)
        }
    }

    override fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate) {
        CoroutineScope(IO).launch {
            // params is passed through unchanged; the interactor decides which entries it reads.
            accessInteractor.addKey(keyName, params, delegate)
        }
    }

    override fun getAllKeys(): List<VirtualKey> {
        // A synchronous read on the caller's thread; it returns a new empty list when injection
        // did not run.
        return if (::accessInteractor.isInitialized) {
            accessInteractor.getAllKeys()
        } else {
            listOf()
        }
    }

    override fun getAllAuditLogsFiles(): List<MainKey> {
        // Same pattern as getAllKeys: the interactor's list, or an empty list without injection.
        return if (::accessInteractor.isInitialized) {
            accessInteractor.getAllAuditLogsFiles()
        } else {
            listOf()
        }
    }

    override fun getAllConfigurationFiles(): List<MainKey> {
        return if (::accessInteractor.isInitialized) {
            accessInteractor.getAllConfigurationFiles()
        } else {
            listOf()
        }
    }

    override fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate) {
        // Paired with clearDeviceEventsDelegate; both do nothing without injection.
        if (::accessInteractor.isInitialized) {
            accessInteractor.setDeviceEventsDelegate(deviceEventsDelegate)
        }
    }

    override fun clearDeviceEventsDelegate() {
        if (::accessInteractor.isInitialized) {
            accessInteractor.clearDeviceEventsDelegate()
        }
    }

    override fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate) {
        // Paired with clearFileEventsDelegate; both do nothing without injection.
        if (::accessInteractor.isInitialized) {
            accessInteractor.setFileEventsDelegate(fileEventsDelegate)
        }
    }

    override fun clearFileEventsDelegate() {
        if (::accessInteractor.isInitialized) {
            accessInteractor.clearFileEventsDelegate()
        }
    }

    override fun setAuditLogsFilesProgressDelegate(delegate: AuditLogsFilesProgressDelegate) {
        // Paired with clearAuditLogsFilesProgressDelegate; both do nothing without injection.
        if (::accessInteractor.isInitialized) {
            accessInteractor.setAuditLogsFilesProgressDelegate(delegate)
        }
    }

    override fun clearAuditLogsFilesProgressDelegate() {
        if (::accessInteractor.isInitialized) {
            accessInteractor.clearAuditLogsFilesProgressDelegate()
        }
    }
    //endregion

    //region TelmerexWalletInteractor
    override fun prepareWalletProvisioning(
        linkingToken: String,
        credentialToken: String,
        delegate: WalletPrepareDelegate
    ) {
        CoroutineScope(IO).launch {
            // The qualified name targets the package-level prepareWalletProvisioning, not this
            // override, and passes this instance along.
            com.sollavia.sdk.prepareWalletProvisioning(this@SollaviaSDKImpl, linkingToken, credentialToken, delegate)
        }
    }

    override fun getCredentialInfo(credentialToken: String, delegate: WalletCredentialDelegate) {
        CoroutineScope(IO).launch {
            // Unlike provisioning, the credential lookup goes straight to the wallet interactor.
            telmerexWalletInteractor.getCredentialInfo(credentialToken, delegate)
        }
    }
    //endregion

    //region LogsInteractor

    @Throws(ParseException::class)
    override fun getLogs(): MutableList<LogModel> {
        // @Throws lets Java callers see ParseException as a checked exception. toMutableList
        // copies into a new list, so changes the caller makes do not reach the interactor's logs.
        if (::logsInteractor.isInitialized) {
            return logsInteractor.logs.toMutableList()
        }

        return mutableListOf()
    }

    @Throws(ParseException::class)
    override fun getErrorLogs(): MutableList<ErrorModel> {
        if (::logsInteractor.isInitialized) {
            // Error logs are copied the same way; the result is a new empty list without
            // injection.
            return logsInteractor.errorLogs.toMutableList()
        }

        return mutableListOf()
    }
    //endregion

    //region LogsRepository
    override fun activateLogs(toActivate: Boolean) {
        // General log collection has its own switch, separate from activateErrorLogs, so each can
        // be turned on or off on its own.
        logsRepository.activateLogs(toActivate)
    }

    override fun activateErrorLogs(toActivate: Boolean) {
        logsRepository.activateErrorLogs(toActivate)
    }
    //endregion

    //region UtilsInteractor
    override fun getDKSdkVersion(): String {
        // Starts as an empty string, which is returned unchanged when injection did not run.
        var sdkVersion = ""

        if (::utilsInteractor.isInitialized) {
            sdkVersion = utilsInteractor.dkSdkVersion
        }

        return sdkVersion
    }

    override fun getTelmerexSdkVersion(): String {

        // The same fallback as getDKSdkVersion: empty unless the utilities interactor was
        // injected.
        var telmerexSDKVersion = ""

        if (::utilsInteractor.isInitialized) {
            telmerexSDKVersion = utilsInteractor.telmerexSdkVersion
        }

        return telmerexSDKVersion
    }

    override fun activateInterface(interfaceToActivate: Interface) {
        CoroutineScope(IO).launch {
            // Builds the action and immediately calls its invoke operator on the IO dispatcher. No
            // delegate is involved, so the outcome is not reported.
            ActivateInterfaceAction(this@SollaviaSDKImpl, interfaceToActivate)()
        }
    }

    override fun deactivateInterface(interfaceToDeactivate: Interface) {
        CoroutineScope(IO).launch {
            // Qualified so that it calls the package-level deactivateInterface, not this override.
            com.sollavia.sdk.deactivateInterface(this@SollaviaSDKImpl, interfaceToDeactivate)
        }
    }

    override fun setPushToken(token: String, pushType: PushType) {
        // Without injection the token and push type are dropped silently.
        if (::utilsInteractor.isInitialized) {
            utilsInteractor.setPushToken(token, pushType)
        }
    }

    override fun removeAllLogs() {
        CoroutineScope(IO).launch {
            // Takes no delegate, so the caller is not told when the logs are removed or whether
            // removal failed.
            com.sollavia.sdk.removeAllLogs(this@SollaviaSDKImpl)
        }
    }

    override fun synchronize(delegate: SynchronizeDelegate) {
        CoroutineScope(IO).launch {
            // Runs synchronization off the caller's thread. synchronizeSdk gets this instance and
            // reports through the delegate.
            synchronizeSdk(this@SollaviaSDKImpl, delegate)
        }
    }
    //endregion
}
