/*
 * Declares utility operations: two version strings, NFC and BLE on/off control with later
 * reactivation, and push token forwarding.
 */
package com.sollavia.sdk.feature.utils.interactor

import com.sollavia.sdk.domain.PushType

interface UtilsInteractor {
    val telmerexSdkVersion: String
    val dkSdkVersion: String
    fun activateNfc()
    fun setNfcState(enable: Boolean)
    fun activateBle()
    fun setBleState(enable: Boolean)
    fun setPushToken(token: String, pushType: PushType)
}
