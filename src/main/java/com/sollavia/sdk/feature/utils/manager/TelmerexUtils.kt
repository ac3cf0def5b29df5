/*
 * Declares direct Telmerex-layer operations: version lookup, NFC and BLE interface switching, push
 * token registration, and sending a peripheral message whose failures go to a delegate.
 */
package com.sollavia.sdk.feature.utils.manager

import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.telmerex.mobile.sdk.api.types.PushType
import com.telmerex.mobile.sdk.api.types.RfInterface

interface TelmerexUtils {
    val telmerexSdkVersion: String
    fun setNfcState(enable: Boolean)
    fun setBleState(enable: Boolean)
    fun setPushToken(token: String, pushType: PushType)
    fun sendDataToPeripheral(userInteraction: Boolean, rfInterface: RfInterface, delegate: HandleMessageDelegate)
}
