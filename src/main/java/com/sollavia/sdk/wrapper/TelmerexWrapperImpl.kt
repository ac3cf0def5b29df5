package com.sollavia.sdk.wrapper

import cj.a_2
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.PushType
import com.telmerex.mobile.sdk.api.types.RfInterface
import evlelio.BaseListener
import evlelio.DataListener
import evlelio.FieldListener
import evlelio.ConnectionListener
import evlelio.RfStateListener
import evlelio.SessionListener
import contract.NeonFileParam
import sdk.contract.NeonFile

/**
 * Each member forwards its arguments unchanged to one manager call. No state or error handling is
 * added here, so any SdkException reaches the caller.
 */
internal class TelmerexWrapperImpl constructor(
    val telmerexMobileSdkManager: a_2
): TelmerexWrapper {

    @Throws(SdkException::class)
    override fun enable() {
        // This always passes true.
        telmerexMobileSdkManager.E(true)
    }

    override fun setToken(token: String) {
        telmerexMobileSdkManager.F(token)
    }

    @Throws(SdkException::class)
    override fun disableNeonFile(neonFile: NeonFile) {
        // Disabling and enabling a file share one call that differs only in the flag, false here.
        telmerexMobileSdkManager.y(neonFile, false)
    }

    @Throws(SdkException::class)
    override fun getNeonFilesByState(state: NeonFileState): List<NeonFile> {
        return telmerexMobileSdkManager.z(state)
    }

    @Throws(SdkException::class)
    override fun enableNeonFile(neonFile: NeonFile) {
        // Same call as disableNeonFile, with the flag set to true.
        telmerexMobileSdkManager.y(neonFile, true)
    }

    @Throws(SdkException::class)
    override fun activateRfInterface(rfI: RfInterface) {
        // Activating and deactivating share one call that differs only in the flag, true here.
        telmerexMobileSdkManager.G(rfI, true)
    }

    @Throws(SdkException::class)
    override fun sendMessage(bytes: ByteArray, lcMessageMode: LcMessageMode, rfI: RfInterface) {
        // The bytes and the mode are passed through without any copy or check.
        telmerexMobileSdkManager.H(bytes, lcMessageMode, rfI)
    }

    override fun updateNeonFileParams(
        neonFile: NeonFile,
        params: ArrayList<NeonFileParam>
    ) {
        telmerexMobileSdkManager.C(neonFile, params)
    }

    @Throws(SdkException::class)
    override fun writeNeonFileData(bytes: ByteArray, neonFile: NeonFile?) {
        telmerexMobileSdkManager.I(bytes, neonFile)
    }

    override fun setConfirmationMethod(token: String, lcConfirmationMethod: LcConfirmationMethod) {
        telmerexMobileSdkManager.J(token, lcConfirmationMethod)
    }

    override fun reset() {
        telmerexMobileSdkManager.D()
    }

    @Throws(SdkException::class)
    override fun getStatus(): Int {
        // The raw integer status is returned unchanged.
        return telmerexMobileSdkManager.K()
    }

    override fun setCredentialToken(token: String) {
        telmerexMobileSdkManager.d(token)
    }

    override fun setWalletTokens(linkingToken: String, credentialToken: String) {
        telmerexMobileSdkManager.j(linkingToken, credentialToken)
    }

    override fun startProvisioning() {
        telmerexMobileSdkManager.n()
    }

    @Throws(SdkException::class)
    override fun setPushToken(token: String, pushType: PushType) = telmerexMobileSdkManager.o(token, pushType)

    @Throws(SdkException::class)
    override fun setEventListener(listener: RfStateListener) {
        telmerexMobileSdkManager.p(listener)
    }

    @Throws(SdkException::class)
    override fun setMessageListener(listener: DataListener) {
        telmerexMobileSdkManager.q(listener)
    }

    @Throws(SdkException::class)
    override fun isInitialized(): Boolean {
        return telmerexMobileSdkManager.r()
    }

    @Throws(SdkException::class)
    override fun isRfInterfaceActive(rfI: RfInterface): Boolean {
        return telmerexMobileSdkManager.s(rfI)
    }

    @Throws(SdkException::class)
    override fun setReaderEventListener(listener: ConnectionListener) {
        telmerexMobileSdkManager.t(listener)
    }

    @Throws(SdkException::class)
    override fun registerDevice(appId: Long, identity: String, password: String, backendUrl: String) {
        telmerexMobileSdkManager.u(appId, identity, password, backendUrl)
    }

    override fun setBaseEventListener(listener: BaseListener) {
        telmerexMobileSdkManager.v(listener)
    }

    @Throws(SdkException::class)
    override fun setNeonFileEventListener(listener: FieldListener) {
        telmerexMobileSdkManager.B(listener)
    }

    @Throws(SdkException::class)
    override fun addCardEventListener(listener: SessionListener) {
        telmerexMobileSdkManager.x(listener)
    }

    /**
     * The version is read from the manager on every access, not cached.
     */
    override val telmerexSdkVersion: String get() = telmerexMobileSdkManager.version

    @Throws(SdkException::class)
    override fun setWalletListener(listener: TelmerexWalletBackend) {
        // The same listener is registered through two calls, so TelmerexWalletBackend must satisfy
        // both parameter types.
        telmerexMobileSdkManager.x(listener)
        telmerexMobileSdkManager.A(listener)
    }

    @Throws(SdkException::class)
    override fun deactivateRfInterface(rfI: RfInterface) {
        // Same call as activateRfInterface, with the flag set to false.
        telmerexMobileSdkManager.G(rfI, false)
    }

}
