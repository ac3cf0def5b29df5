package com.sollavia.sdk.feature

import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.ActivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.core.responses.BackendSynchronizeDelegate
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.core.responses.DeviceEventsDelegate
import com.sollavia.sdk.core.responses.FileEventsDelegate
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.PushType
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.RfInterface

/**
 * Entry point the rest of the SDK uses to reach TELMEREX features: registration, files, keys, backend
 * sync, wallet and radio settings. Most results arrive through the passed delegate rather than as
 * return values.
 */
interface TelmerexManager {
	/**
	 * Suspends until the configuration has been applied.
	 */
	suspend fun applyConfiguration(config: Configuration)

	fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate)

	fun confirmRegister(token: String, confirmRegisterDelegate: ConfirmRegisterDelegate)

	fun logout(logoutDelegate: LogoutDelegate)

	val isRegistered: Boolean

	/**
	 * Returns a list, so an empty list means no audit log files.
	 */
	fun getAllAuditLogsFiles(): List<AuditLogsFile>

	/**
	 * This returns the TELMEREX SDK's own ConfigurationFile type. The activate and deactivate methods
	 * below take the ConfigurationFile of this package, which is a different type.
	 */
	fun getAllConfigurationFiles(): MutableList<com.telmerex.mobile.sdk.api.types.ConfigurationFile>

	fun activateAuditLogsFiles(auditLogsFiles: List<AuditLogsFile>, all: Boolean, delegate: ActivateAuditLogsFilesDelegate)

	fun deactivateAuditLogsFiles(auditLogsFiles: List<AuditLogsFile>, all: Boolean, delegate: DeactivateAuditLogsFilesDelegate)

	fun activateConfigurationFiles(
		configurationFiles: List<ConfigurationFile>,
		all: Boolean,
		delegate: ActivateConfigurationFilesDelegate
	)

	fun deactivateConfigurationFiles(
		configurationFiles: List<ConfigurationFile>,
		all: Boolean,
		delegate: DeactivateConfigurationFilesDelegate
	)

	fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate)

	fun filterKeys(keyTypes: List<String>): List<Key>

	/**
	 * key may be null. Each keyTypes entry is a KeyTypeIdentifier, while filterKeys takes plain
	 * strings.
	 */
	fun activateKey(
		keyTypes: List<KeyTypeIdentifier>,
		key: VirtualKey?,
		activateKeysDelegate: ActivateKeysDelegate
	)

	fun deactivateKey(keyTypes: List<KeyTypeIdentifier>, key: VirtualKey?, delegate: DeactivateKeysDelegate)

	fun synchronize(synchronizeDelegate: BackendSynchronizeDelegate)

	/**
	 * May throw SdkException, so callers must handle it.
	 */
	@Throws(SdkException::class)
	fun connect()

	fun disconnect()

	fun clearDeviceEventsDelegate()

	fun clearFileEventsDelegate()

	fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate)

	fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate)

	/**
	 * Registers the delegate that receives messages; it does not send anything.
	 */
	fun handleMessage(handleMessageDelegate: HandleMessageDelegate)

	fun setTestMode(value: Boolean)

	fun setBackgroundMode(value: Boolean)

	fun sendDataToPeripheral(
		data: Boolean,
		rfInterface: RfInterface,
		handleMessageDelegate: HandleMessageDelegate
	)

	fun getTelmerexSdkVersion(): String

	fun requestWalletCredential(walletCredentialDelegate: WalletCredentialDelegate)

	fun prepareWallet(walletPrepareDelegate: WalletPrepareDelegate)

	fun setPushToken(token: String, pushType: PushType)
}
