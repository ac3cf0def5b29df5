package com.sollavia.sdk.wrapper

import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.PushType
import com.telmerex.mobile.sdk.api.types.RfInterface
import evlelio.a_2
import evlelio.b_2
import evlelio.d
import evlelio.e_2
import evlelio.f_2
import sdk.contract.c_2

interface TelmerexWrapper {
    @Throws(SdkException::class)
    fun isInitialized(): Boolean
    @Throws(SdkException::class)
    fun enable()
    @Throws(SdkException::class)
    fun disableNeonFile(neonFile: c_2)
    fun updateNeonFileParams(neonFile: c_2, params: ArrayList<NeonFileParam>)
    @Throws(SdkException::class)
    fun writeNeonFileData(bytes: ByteArray, neonFile: c_2)
    @Throws(SdkException::class)
    fun getNeonFilesByState(state: NeonFileState): List<c_2>
    @Throws(SdkException::class)
    fun enableNeonFile(neonFile: c_2)
    @Throws(SdkException::class)
    fun setPushToken(token: String, pushType: PushType)
    @Throws(SdkException::class)
    fun activateRfInterface(rfI: RfInterface)
    @Throws(SdkException::class)
    fun deactivateRfInterface(rfI: RfInterface)
    @Throws(SdkException::class)
    fun isRfInterfaceActive(rfI: RfInterface): Boolean
    val telmerexSdkVersion: String
    @Throws(SdkException::class)
    fun setReaderEventListener(listener: e_2)
    @Throws(SdkException::class)
    fun setMessageListener(listener: dj.c_2)
    @Throws(SdkException::class)
    fun sendMessage(bytes: ByteArray, lcMessageMode: LcMessageMode, rfI: RfInterface)
    fun setConfirmationMethod(token: String, lcConfirmationMethod: LcConfirmationMethod)
    @Throws(SdkException::class)
    fun setEventListener(listener: f_2)
    @Throws(SdkException::class)
    fun registerDevice(device: Long, androidId: String, deviceManufacturer: String, osVersion: String)
    fun setToken(token: String)
    fun reset()
    @Throws(SdkException::class)
    fun setNeonFileEventListener(listener: d)
    @Throws(SdkException::class)
    fun addCardEventListener(listener: a_2)
    /**
     * Unlike most members here, this one declares no SdkException.
     */
    fun setBaseEventListener(listener: b_2)
    @Throws(SdkException::class)
    fun getStatus(): Int
    fun setCredentialToken(token: String)
    fun setWalletTokens(linkingToken: String, credentialToken: String)
    fun startProvisioning()
    @Throws(SdkException::class)
    fun setWalletListener(listener: TelmerexWalletBackend)
}
