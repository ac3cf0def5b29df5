/*
 * Turns utility requests into TelmerexWrapper calls, logging each step through LogsRepository and
 * keeping wrapper exceptions from reaching the caller. NFC and BLE switching share one routine
 * that reads the interface's current state first and calls the wrapper only when a change is
 * needed, so repeated requests only produce a log entry. Push token errors are only logged. A
 * failed peripheral send is both logged and reported to the caller's delegate as an access error
 * built with a localized message.
 */
package com.sollavia.sdk.feature.utils.manager

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.HandleMessageType
import com.sollavia.sdk.domain.response.error.AccessError
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.PushType
import com.telmerex.mobile.sdk.api.types.RfInterface

class TelmerexUtilsImpl (
    private val context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper
) : TelmerexUtils {

    /**
     * There are four outcomes, each with its own status log. Activating an active interface, or
     * deactivating an inactive one, logs and stops. Otherwise the log is written first and then
     * the wrapper switches the interface. Example: activate=false with isActive=true logs
     * interfaceDeActivated, then calls deactivateRfInterface.
     */
    private fun activateRfInterface(activate: Boolean, rfI: RfInterface) {
        try {
            val content = mutableMapOf<String, String>()
            val isActive = telmerexWrapper.isRfInterfaceActive(rfI)
            // The when has no else branch, so it covers every RfInterface value; both BLE roles
            // share one log method name.
            var event = when (rfI) {
                RfInterface.BLE_CENTRAL -> "updateStateBLE"
                RfInterface.BLE_PERIPHERAL -> "updateStateBLE"
                RfInterface.NFC_HCE -> "updateStateNFC"
            }
            if (activate) {
                if (isActive) {
                    content["status"] = "interfaceAlreadyActivated"
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.SDK,
                        type = LogType.INFO,
                        method = event,
                        data = content
                    )
                } else {
                    content["status"] = "interfaceActivated"
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.SDK,
                        type = LogType.INFO,
                        method = event,
                        data = content
                    )
                    telmerexWrapper.activateRfInterface(rfI)
                }
            } else {
                if (isActive) {
                    content["status"] = "interfaceDeActivated"
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.SDK,
                        type = LogType.INFO,
                        method = event,
                        data = content
                    )
                    telmerexWrapper.deactivateRfInterface(rfI)
                } else {
                    content["status"] = "interfaceAlreadyDeActivated"
                    logsRepository.saveInfoLogDefaultDirection(
                        componentType = ComponentType.SDK,
                        type = LogType.INFO,
                        method = event,
                        data = content
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception ends here, whether it comes from the state query, the logging or the
            // switch. The status info log may already be written when the wrapper call fails, and
            // the caller is not told.
            logsRepository.saveErrorLog(
                ErrorModel(
                    className = "TelmerexUtilsImpl",
                    function =  "activeRfInterface",
                    type = "GENERAL_ERROR",
                    text = "When active/deactivate inferface ${rfI.name} error: $e"
                )
            )
        }
    }
    override fun setBleState(enable: Boolean) {
        // BLE is always switched in the peripheral role; BLE_CENTRAL is never passed from this
        // class.
        activateRfInterface(enable, RfInterface.BLE_PERIPHERAL)
    }

    override val telmerexSdkVersion: String get() = telmerexWrapper.telmerexSdkVersion

    override fun setNfcState(enable: Boolean) {
        activateRfInterface(enable, RfInterface.NFC_HCE)
    }

    override fun setPushToken(token: String, pushType: PushType) {
        try {
            telmerexWrapper.setPushToken(token, pushType)
        } catch (e: Exception) {
            // The caller gets no exception back, and the log carries a fixed message without the
            // exception's details.
            logsRepository.logErrorNow(
                className = "TelmerexUtils",
                method = "setPushToken",
                errorCode = "GENERAL_ERROR",
                message = "Error while setting push token."
            )
        }
    }

    /**
     * Builds the five-byte message, logs it as outgoing hex, then sends it in plain mode on the
     * given interface. Success is not reported to the delegate here. Only a failure in logging or
     * sending calls the delegate, with the same rfInterface.
     */
    override fun sendDataToPeripheral(
        userInteraction: Boolean,
        rfInterface: RfInterface,
        delegate: HandleMessageDelegate
    ) {
        // fixed message bytes, the last one carries the userInteraction flag
        val byteArray = ByteArray(5) {
            when (it) {
                0 -> 0x01.toByte()
                1 -> 0x11.toByte()
                2 -> 0x00.toByte()
                3 -> 0x01.toByte()
                4 -> (if (userInteraction) 0x01.toByte() else 0x00.toByte())
                else -> 0x0b.toByte() // won't be reached
            }
        }
        try {
            logsRepository.saveInfoLogDefaultDirection(
                componentType = ComponentType.SDK,
                type = LogType.INFO,
                method = "sendDataToPeripheral",
                data = mapOf(
                    "status" to "sendDataToPeripheral",
                    "userInteraction" to userInteraction.toString(),
                    "data" to byteArray.toHex()
                ),
                direction = Direction.OUTPUT
            )
            telmerexWrapper.sendMessage(byteArray, LcMessageMode.PLAIN, rfInterface)
        } catch (e: Exception) {
            // The error text joins the localized failSendingLcMessage string, the message hex and
            // the exception message, and its type name becomes the logged error code.
            val accessError = AccessError(AccessError.ErrorType.GENERAL_ERROR, "${context.getString(R.string.failSendingLcMessage)} ${byteArray.toHex()} error:${e.message}")
            logsRepository.logErrorNow(
                className = "TelmerexUtils",
                method = "sendDataToPeripheral",
                errorCode = accessError.type.name,
                message = accessError.text
            )
            // The error is logged before the delegate is notified, so the log exists even if the
            // delegate throws.
            delegate.handleMessage(HandleMessageType.Error(accessError), rfInterface)
        }
    }
}
