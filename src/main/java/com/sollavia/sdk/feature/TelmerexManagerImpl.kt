/*
 * Implements TelmerexManager as a thin dispatcher in which each call goes to one of six injected
 * components. Beyond forwarding, it adds only a few behaviours: isRegistered turns any exception
 * into false, and the two file getters turn a null list into an empty one. synchronizeBackend
 * registers its delegate before starting the sync, and setPushToken fixes the push type. The class
 * keeps no state of its own; all state lives in the components.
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
import com.sollavia.sdk.feature.access.manager.TelmerexAccess
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.start.manager.TelmerexStart
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.RfInterface

class TelmerexManagerImpl(
	@JvmField val start: TelmerexStart,
	@JvmField val register: TelmerexRegister,
	@JvmField val access: TelmerexAccess,
	@JvmField val backend: TelmerexBackend,
	@JvmField val utils: TelmerexUtils,
	@JvmField val walletBackend: TelmerexWalletBackend
) : TelmerexManager {
	override suspend fun start(configuration: Configuration) = start.start(configuration)

	override fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate) {
		register.initRegister(id, confirm, delegate)
	}

	override fun confirmRegister(token: String, confirmRegisterDelegate: ConfirmRegisterDelegate) {
		register.confirmRegister(token, confirmRegisterDelegate)
	}

	override fun logout(logoutDelegate: LogoutDelegate) {
		register.logout(logoutDelegate)
	}

	/**
	 * Any Exception thrown by the register component yields false, so callers cannot tell a failed
	 * check from an unregistered state.
	 */
	override fun isRegistered(): Boolean =
		try {
			register.isRegistered()
		} catch (e: Exception) {
			false
		}

	/**
	 * The access component may return null, and orEmpty maps that to an empty list: for example,
	 * null becomes [] while [a, b] passes unchanged.
	 */
	override fun getAllAuditLogsFiles(): List<MainKey> = access.getAllAuditLogsFiles().orEmpty()

	override fun getAllConfigurationFiles(): List<MainKey> =
		access.getAllConfigurationFiles().orEmpty()

	override fun activateAuditLogsFiles(logFiles: List<MainKey>, allFiles: Boolean, delegate: ActivateAuditLogsFilesDelegate) {
		access.activateAuditLogsFiles(logFiles, allFiles, delegate)
	}

	override fun deactivateAuditLogsFiles(logFiles: List<MainKey>, allFiles: Boolean, delegate: DeactivateAuditLogsFilesDelegate) {
		access.deactivateAuditLogsFiles(logFiles, allFiles, delegate)
	}

	override fun activateConfigurationFiles(
		configurationFiles: List<MainKey>,
		allFiles: Boolean,
		delegate: ActivateConfigurationFilesDelegate
	) {
		access.activateConfigurationFiles(configurationFiles, allFiles, delegate)
	}

	override fun deactivateConfigurationFiles(
		configurationFiles: List<MainKey>,
		allFiles: Boolean,
		delegate: DeactivateConfigurationFilesDelegate
	) {
		access.deactivateConfigurationFiles(configurationFiles, allFiles, delegate)
	}

	override fun addKey(keyName: String, params: Map<String, String>, delegate: AddKeyDelegate) {
		backend.addKey(keyName, params, delegate)
	}

	override fun filterKeysByType(keyTypes: List<KeyType>): List<MainKey> = access.getAllKeys(keyTypes)

	override fun activateKeys(
		keysTypes: List<KeyType>,
		virtualKey: VirtualKey?,
		delegate: ActivateKeysDelegate
	) {
		access.activateKey(keysTypes, virtualKey, delegate)
	}

	override fun deactivateKeys(keysTypes: List<KeyType>, virtualKey: VirtualKey?, delegate: DeactivateKeysDelegate) {
		access.deactivateKeys(keysTypes, virtualKey, delegate)
	}

	/**
	 * The delegate is set before synchronize so that a result delivered by the sync, even an
	 * immediate one, finds a receiver; reversing the two calls could leave that result with none.
	 */
	override fun synchronizeBackend(backendSynchronizeResponse: BackendSynchronizeDelegate) {
		backend.setSynchronizeDelegate(backendSynchronizeResponse)
		backend.synchronize()
	}

	@Throws(SdkException::class)
	override fun connect() {
		// An SdkException from initialize propagates unchanged to the caller because nothing is
		// caught here.
		backend.initialize()
	}

	override fun disconnect() {
		backend.release()
	}

	/**
	 * Device-event delegates live in the access component and file-event delegates live in the
	 * backend, so each set and clear pair must go to the same component.
	 */
	override fun clearDeviceEventsDelegate() = access.clearDeviceEventsDelegate()

	override fun clearFileEventsDelegate() = backend.clearFileEventsDelegate()

	override fun setDeviceEventsDelegate(deviceEventsDelegate: DeviceEventsDelegate) =
		access.setDeviceEventsDelegate(deviceEventsDelegate)

	override fun setFileEventsDelegate(fileEventsDelegate: FileEventsDelegate) =
		backend.setFileEventsDelegate(fileEventsDelegate)

	/**
	 * Only stores the delegate on the access component; this call itself triggers no exchange.
	 */
	override fun handleMessage(handleMessageDelegate: HandleMessageDelegate) {
		access.setHandleMessageDelegate(handleMessageDelegate)
	}


	/**
	 * Test mode goes to the utils BLE setter and background mode goes to the NFC setter, with the
	 * value forwarded as is.
	 */
	override fun setTestMode(value: Boolean) = utils.setBleState(value)

	override fun setBackgroundMode(value: Boolean) = utils.setNfcState(value)

	/**
	 * keysActivated, the radio interface and the reply delegate go to utils.sendDataToPeripheral
	 * unchanged.
	 */
	override fun handleRfInterface(
		keysActivated: Boolean,
		rfInterface: RfInterface,
		handleMessage: HandleMessageDelegate
	) = utils.sendDataToPeripheral(keysActivated, rfInterface, handleMessage)

	/**
	 * Read from utils on every access rather than cached here.
	 */
	override val telmerexSdkVersion: String get() = utils.telmerexSdkVersion

	/**
	 * This method only registers the delegate, and prepareWallet below does the same for
	 * preparation.
	 */
	override fun requestWalletCredential(walletCredentialDelegate: WalletCredentialDelegate) {
		walletBackend.setWalletCredentialDelegate(walletCredentialDelegate)
	}

	override fun prepareWallet(walletPrepareDelegate: WalletPrepareDelegate) {
		walletBackend.setWalletPrepareDelegate(walletPrepareDelegate)
	}

	// Every push type is passed on to the TELMEREX SDK as FCM.
	override fun setPushToken(
		token: String,
		pushType: PushType
	) = utils.setPushToken(token,com.telmerex.mobile.sdk.api.types.PushType.FCM)
}
