/*
 * Declares the facade through which the SDK drives TELMEREX features, and TelmerexManagerImpl
 * implements it by forwarding each call to one of six components. Only start suspends;
 * isRegistered, the list getters and the version return values directly. The other operations
 * report through a delegate that is either passed with the call or registered for later events.
 * connect initializes the backend and disconnect releases it.
 */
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
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.response.StartResponse
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.RfInterface

/**
 * Entry point the rest of the SDK uses to reach TELMEREX features: registration, files, keys, backend
 * sync, wallet and radio settings. Most results arrive through the passed delegate rather than as
 * return values.
 */
interface TelmerexManager {
	/**
	 * Suspends until startup completes and returns its outcome as a StartResponse instead of
	 * through a delegate.
	 */
	suspend fun start(configuration: Configuration): StartResponse

	fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate)

	fun confirmRegister(token: String, confirmRegisterDelegate: ConfirmRegisterDelegate)

	fun logout(logoutDelegate: LogoutDelegate)

	fun isRegistered(): Boolean

	fun getAllAuditLogsFiles(): List<MainKey>

	fun getAllConfigurationFiles(): List<MainKey>

	fun activateAuditLogsFiles(logFiles: List<MainKey>, allFiles: Boolean, delegate: ActivateAuditLogsFilesDelegate)

	fun deactivateAuditLogsFiles(logFiles: List<MainKey>, allFiles: Boolean, delegate: DeactivateAuditLogsFilesDelegate)

	fun activateConfigurationFiles(
		configurationFiles: List<MainKey>,
		allFiles: Boolean,
		delegate: ActivateConfigurationFilesDelegate
	)

	fun deactivateConfigurationFiles(
		configurationFiles: List<MainKey>,
		allFiles: Boolean,
		delegate: DeactivateConfigurationFilesDelegate
	)

	fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate)

	/**
	 * Returns what the access component yields for keyTypes, passed straight through, unlike the
	 * two file getters, which turn a null list into an empty one.
	 */
	fun filterKeysByType(keyTypes: List<KeyType>): List<MainKey>

	/**
	 * virtualKey may be null, for every key of the given types.
	 */
	fun activateKeys(
		keysTypes: List<KeyType>,
		virtualKey: VirtualKey?,
		delegate: ActivateKeysDelegate
	)

	fun deactivateKeys(keysTypes: List<KeyType>, virtualKey: VirtualKey?, delegate: DeactivateKeysDelegate)

	/**
	 * The implementation registers the delegate on the backend before starting the sync, so that
	 * the results of this sync reach it.
	 */
	fun synchronizeBackend(backendSynchronizeResponse: BackendSynchronizeDelegate)

	/**
	 * Throws SdkException when backend initialization fails; no other method here declares an
	 * exception.
	 */
	@Throws(SdkException::class)
	fun connect()

	fun disconnect()

	fun clearDeviceEventsDelegate()

	fun clearFileEventsDelegate()

	fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate)

	fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate)

	/**
	 * Only registers the delegate with the access component; the call itself sends nothing.
	 */
	fun handleMessage(handleMessageDelegate: HandleMessageDelegate)

	/**
	 * The implementation passes value to utils.setBleState, and setBackgroundMode passes its value
	 * to utils.setNfcState.
	 */
	fun setTestMode(value: Boolean)

	fun setBackgroundMode(value: Boolean)

	fun handleRfInterface(
		keysActivated: Boolean,
		rfInterface: RfInterface,
		handleMessage: HandleMessageDelegate
	)

	val telmerexSdkVersion: String

	/**
	 * This method and prepareWallet only register their delegate with the wallet backend and start
	 * no request themselves.
	 */
	fun requestWalletCredential(walletCredentialDelegate: WalletCredentialDelegate)

	fun prepareWallet(walletPrepareDelegate: WalletPrepareDelegate)

	fun setPushToken(token: String, pushType: PushType)
}
