/*
 * Defines the seam between the SDK and the Telmerex mobile layer. It covers neon file enabling and
 * listing, RF interface switching and state queries, message sending, device registration, push
 * tokens, wallet tokens and listener registration. @Throws marks the members that may raise
 * SdkException, so Java callers see a checked exception while Kotlin callers are not forced to
 * catch it. Callers such as the utilities catch Exception around these calls themselves.
 */
package com.sollavia.sdk.wrapper

import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.PushType
import com.telmerex.mobile.sdk.api.types.RfInterface
import evlelio.SessionListener
import evlelio.BaseListener
import evlelio.DataListener
import evlelio.FieldListener
import evlelio.ConnectionListener
import evlelio.RfStateListener
import contract.NeonFileParam
import sdk.contract.NeonFile

interface TelmerexWrapper {
    @Throws(SdkException::class)
    fun isInitialized(): Boolean
    @Throws(SdkException::class)
    fun enable()
    @Throws(SdkException::class)
    fun disableNeonFile(neonFile: NeonFile)
    fun updateNeonFileParams(neonFile: NeonFile, params: ArrayList<NeonFileParam>)
    /**
     * neonFile may be null; the implementation hands it on as is.
     */
    @Throws(SdkException::class)
    fun writeNeonFileData(bytes: ByteArray, neonFile: NeonFile?)
    @Throws(SdkException::class)
    fun getNeonFilesByState(state: NeonFileState): List<NeonFile>
    @Throws(SdkException::class)
    fun enableNeonFile(neonFile: NeonFile)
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
    fun setReaderEventListener(listener: ConnectionListener)
    @Throws(SdkException::class)
    fun setMessageListener(listener: DataListener)
    @Throws(SdkException::class)
    fun sendMessage(bytes: ByteArray, lcMessageMode: LcMessageMode, rfI: RfInterface)
    fun setConfirmationMethod(token: String, lcConfirmationMethod: LcConfirmationMethod)
    @Throws(SdkException::class)
    fun setEventListener(listener: RfStateListener)
    @Throws(SdkException::class)
    fun registerDevice(appId: Long, identity: String, password: String, backendUrl: String)
    fun setToken(token: String)
    fun reset()
    @Throws(SdkException::class)
    fun setNeonFileEventListener(listener: FieldListener)
    @Throws(SdkException::class)
    fun addCardEventListener(listener: SessionListener)
    fun setBaseEventListener(listener: BaseListener)
    /**
     * Returns the raw integer status, with no mapping to a domain type here.
     */
    @Throws(SdkException::class)
    fun getStatus(): Int
    /**
     * The wallet interactor sets these token setters first and then makes the matching
     * TelmerexManager request.
     */
    fun setCredentialToken(token: String)
    fun setWalletTokens(linkingToken: String, credentialToken: String)
    fun startProvisioning()
    @Throws(SdkException::class)
    fun setWalletListener(listener: TelmerexWalletBackend)
}
