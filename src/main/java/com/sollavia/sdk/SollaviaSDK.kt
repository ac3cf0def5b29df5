package com.sollavia.sdk

import androidx.annotation.Keep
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
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.Interface
import com.sollavia.sdk.domain.PushType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import java.text.ParseException

@Keep
interface SollaviaSDK {
    /**
     *  Returns whether or not the SDK is registered as a user of the API
     */
    fun isRegistered(): Boolean

    /**
     *  Start the SDK with this method. See Configuration for more detail
     */
    fun start(
        configuration: Configuration,
        delegate: StartDelegate
    )

    /**
     *  Activate an interface (Bluetooth, server-based interface)
     *  - Parameter: interfaceToActivate Type of the interface
     */
    fun activateInterface(interfaceToActivate: Interface)

    /**
     *  Deactivate an interface (Bluetooth, server-based interface)
     *  - Parameter: interfaceToDeactivate Type of the interface
     */
    fun deactivateInterface(interfaceToDeactivate: Interface)

    /**
     *  Sync keys with the API to check for new versions or deactivate deleted keys
     */
    fun synchronize(delegate: SynchronizeDelegate)

    /**
     *  Passes a push notification token to the SDK
     *  - Parameter: token Token which is passed to the API for push notifications
     *  - Parameter: pushType Type of push service
     */
    fun setPushToken(
        token: String,
        pushType: PushType
    )

    /**
     *  Register the user given a login ID and confirmation method
     *  - Parameter: id User ID for registration
     *  - Parameter: confirm Method for confirmation as chosen by the user
     */
    fun initRegister(
        id: String,
        confirm: ConfirmMethod,
        delegate: InitRegisterDelegate
    )

    /**
     *  Second step of registration process. Confirm user's account.
     *  - Parameter: token token sent to the user
     */
    fun confirmRegister(
        token: String,
        delegate: ConfirmRegisterDelegate
    )

    /**
     *  Log out the user
     */
    fun logOut(delegate: LogoutDelegate)

    /**
     *  Register a new wallet pass for the user
     *  - Parameter: linkingToken The token used to request Wallet provisioning
     *  - Parameter: credentialToken Token of the credential
     */
    fun prepareWalletProvisioning(
        linkingToken: String,
        credentialToken: String,
        delegate: WalletPrepareDelegate
    )

    /**
     *  Get all available virtual keys and activate them locally
     */
    fun activateAllKeys(delegate: ActivateKeysDelegate)

    /**
     * Activate key and assets related to given key.
     * Asset as NFC Dongle, SmartCard, BleDevice, etc...
     */
    fun activateKey(
        key: VirtualKey,
        delegate: ActivateKeysDelegate
    )

    /**
     * Get all available virtual keys and deactivate them locally
     */
    fun deActivateAllKeys(delegate: DeactivateKeysDelegate)

    /**
     *  Deactivate key and assets related to given key.
     *  Asset as NFC Dongle, SmartCard, BleDevice, etc...
     */
    fun deActivateKey(
        key: VirtualKey,
        delegate: DeactivateKeysDelegate
    )

    /**
     *  Add virtual key to an existing card
     */
    fun addKey(
        keyName: String,
        params: Map<String, String>,
        delegate: AddKeyDelegate
    )

    /**
     * Get all available virtual keys.
     */
    fun getAllKeys(): List<VirtualKey>

    /**
     *  Get active credential for device/medium.
     */
    fun getCredentialInfo(
        credentialToken: String,
        delegate: WalletCredentialDelegate
    )

    /**
     *  Set a delegate for events and messages from the main system
     */
    fun setAccessDelegate(delegate: AccessDelegate)

    /**
     * Switches error log collection on or off. The collected entries are read back with
     * getErrorLogs.
     */
    fun activateErrorLogs(
        active: Boolean
    )

    /**
     * Switches general log collection on or off. The collected entries are read back with getLogs.
     */
    fun activateLogs(
        active: Boolean
    )

    // Get logs

    @Throws(ParseException::class)
    fun getLogs(): MutableList<LogModel>

    @Throws(ParseException::class)
    fun getErrorLogs(): MutableList<ErrorModel>

    /**
     * Takes no delegate and returns nothing, so callers get no completion or failure result from
     * it.
     */
    fun removeAllLogs()

    fun activateAuditLogsFile(
        mainKey: MainKey,
        delegate: ActivateAuditLogsFilesDelegate
    )

    fun activateAllAuditLogsFiles(delegate: ActivateAuditLogsFilesDelegate)

    fun deactivateAuditLogsFile(
        mainKey: MainKey,
        delegate: DeactivateAuditLogsFilesDelegate
    )

    fun deactivateAllAuditLogsFiles(delegate: DeactivateAuditLogsFilesDelegate)

    /**
     * Each delegate setter has a matching clear method that takes no argument. Callers detach
     * through that method rather than by passing null, which these parameter types do not allow.
     */
    fun setAuditLogsFilesProgressDelegate(delegate: AuditLogsFilesProgressDelegate)

    fun clearAuditLogsFilesProgressDelegate()

    /**
     * Audit log files and configuration files are listed as MainKey, while getAllKeys returns
     * VirtualKey. The two kinds of list cannot be passed to each other's methods.
     */
    fun getAllAuditLogsFiles(): List<MainKey>

    fun getAllConfigurationFiles(): List<MainKey>

    /**
     * The single-file and all-files configuration methods take the V2 delegates. Only the
     * deprecated overloads at the end take the older delegate types.
     */
    fun activateConfigurationFile(
        mainKey: MainKey,
        delegate: ActivateConfigurationFilesDelegateV2
    )

    fun activateAllConfigurationFiles(delegate: ActivateConfigurationFilesDelegateV2)

    fun deactivateConfigurationFile(
        mainKey: MainKey,
        delegate: DeactivateConfigurationFilesDelegateV2
    )

    fun deactivateAllConfigurationFiles(delegate: DeactivateConfigurationFilesDelegateV2)

    fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate)

    fun clearDeviceEventsDelegate()

    fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate)

    fun clearFileEventsDelegate()

    /**
     * These two overloads share their names with the V2 methods above. Kotlin chooses between them
     * by the delegate's declared type, so only callers passing the older delegate types reach them
     * and get the deprecation warning.
     */
    @Deprecated("Use ActivateConfigurationFilesDelegateV2")
    fun activateAllConfigurationFiles(delegate: ActivateConfigurationFilesDelegate)
    @Deprecated("Use DeactivateConfigurationFilesDelegateV2")
    fun deactivateAllConfigurationFiles(delegate: DeactivateConfigurationFilesDelegate)

    /**
     * Returns this SDK's version string. getTelmerexSdkVersion below returns the TELMEREX library's
     * version separately.
     */
    fun getDKSdkVersion(): String
    fun getTelmerexSdkVersion(): String
}
