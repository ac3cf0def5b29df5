/*
 * Keeps the requested NFC and BLE states and applies them to TelmerexManager only once it reports
 * itself registered. setNfcState and setBleState log the request, store the flag and apply it at
 * once if registered. activateNfc and activateBle reapply a stored true later, so calling them
 * after registration completes a switch-on requested earlier. Versions and the push token are
 * passed through without checks.
 */
package com.sollavia.sdk.feature.utils.interactor

import com.sollavia.sdk.BuildConfig
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.PushType
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.feature.TelmerexManager

class UtilsInteractorImpl constructor(
    private val logsRepository: LogsRepository,
    private val telmerexManager: TelmerexManager
) : UtilsInteractor {

    private var bleEnabled = true // requested BLE state, applied again by activateBle
    private var nfcEnabled = true // requested NFC state, applied again by activateNfc

    /**
     * Example: setNfcState(true) before registration only stores the flag, and a later activateNfc
     * then calls setBackgroundMode(true). A stored false makes this a no-op, so it never switches
     * anything off.
     */
    override fun activateNfc() {
        if(nfcEnabled && telmerexManager.isRegistered()) {
            telmerexManager.setBackgroundMode(true)
        }
    }

    override fun activateBle() {
        if(bleEnabled && telmerexManager.isRegistered()) {
            telmerexManager.setTestMode(true)
        }
    }

    /**
     * The request is logged whether or not the manager is registered. Both branches end in
     * setTestMode(enable) when registered, so a false is applied only if registration exists at
     * call time.
     */
    override fun setBleState(enable: Boolean) {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.SDK,
            type = LogType.INFO,
            method = "updateBLE",
            data = mapOf("status" to if(enable) "interfaceToBeActivated" else "interfaceToBeDeActivated")
        )
        this.bleEnabled = enable
        if(enable) {
            if (enable && telmerexManager.isRegistered()) {
                telmerexManager.setTestMode(enable)
            }
        } else {
            if (telmerexManager.isRegistered()) {
                telmerexManager.setTestMode(enable)
            }
        }
    }

    override val telmerexSdkVersion: String get() = telmerexManager.telmerexSdkVersion

    /**
     * This module's own build version name, unlike telmerexSdkVersion, which comes from the
     * manager.
     */
    override val dkSdkVersion: String get() = BuildConfig.VERSION_NAME

    override fun setNfcState(enable: Boolean) {
        logsRepository.saveInfoLogDefaultDirection(
            componentType = ComponentType.SDK,
            type = LogType.INFO,
            method = "updateNFC",
            data = mapOf("status" to if(enable) "interfaceToBeActivated" else "interfaceToBeDeActivated")
        )
        this.nfcEnabled = enable
        if(enable) {
            if (enable && telmerexManager.isRegistered()) {
                telmerexManager.setBackgroundMode(enable)
            }
        } else {
            if (telmerexManager.isRegistered()) {
                telmerexManager.setBackgroundMode(enable)
            }
        }
    }

    override fun setPushToken(token: String, pushType: PushType) {
        telmerexManager.setPushToken(token, pushType)
    }

}
