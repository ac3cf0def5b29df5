/*
 * Implements TelmerexWrapper by forwarding each call to a LegicMobileSdkManager passed in at
 * construction; setWalletListener makes two calls. It adds no state, caching, checks or error
 * handling of its own, so any exception the manager throws goes straight to the caller. Paired
 * operations share one manager call with a boolean: enabling and disabling neon files both use
 * setFileActive, and activating and deactivating RF interfaces both use setRfInterfaceActive.
 */
package com.sollavia.sdk.wrapper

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
import manager.LegicMobileSdkManager
import sdk.contract.NeonFile

internal class TelmerexWrapperImpl constructor(
    val telmerexMobileSdkManager: LegicMobileSdkManager
): TelmerexWrapper {

    @Throws(SdkException::class)
    override fun enable() {
        // Only ever enables; the interface has no matching disable, and reset forwards to stop
        // instead.
        telmerexMobileSdkManager.setEnabled(true)
    }

    override fun setToken(token: String) {
        // The token is passed to setName unchanged; no validation or trimming happens here.
        telmerexMobileSdkManager.setName(token)
    }

    @Throws(SdkException::class)
    override fun disableNeonFile(neonFile: NeonFile) {
        telmerexMobileSdkManager.setFileActive(neonFile, false)
    }

    @Throws(SdkException::class)
    override fun getNeonFilesByState(state: NeonFileState): List<NeonFile> {
        // Returns the manager's result for the requested state directly.
        return telmerexMobileSdkManager.listItems(state)
    }

    @Throws(SdkException::class)
    override fun enableNeonFile(neonFile: NeonFile) {
        telmerexMobileSdkManager.setFileActive(neonFile, true)
    }

    @Throws(SdkException::class)
    override fun activateRfInterface(rfI: RfInterface) {
        telmerexMobileSdkManager.setRfInterfaceActive(rfI, true)
    }

    @Throws(SdkException::class)
    override fun sendMessage(bytes: ByteArray, lcMessageMode: LcMessageMode, rfI: RfInterface) {
        telmerexMobileSdkManager.sendLcMessage(bytes, lcMessageMode, rfI)
    }

    override fun updateNeonFileParams(
        neonFile: NeonFile,
        params: ArrayList<NeonFileParam>
    ) {
        telmerexMobileSdkManager.attachItems(neonFile, params)
    }

    @Throws(SdkException::class)
    override fun writeNeonFileData(bytes: ByteArray, neonFile: NeonFile?) {
        // A null neonFile is passed through, and the manager call decides what that means.
        telmerexMobileSdkManager.sendLcMessageToBackend(bytes, neonFile)
    }

    override fun setConfirmationMethod(token: String, lcConfirmationMethod: LcConfirmationMethod) {
        telmerexMobileSdkManager.requestConfirmation(token, lcConfirmationMethod)
    }

    override fun reset() {
        telmerexMobileSdkManager.stop()
    }

    @Throws(SdkException::class)
    override fun getStatus(): Int {
        // The integer comes straight from getMode, so callers must interpret its values
        // themselves.
        return telmerexMobileSdkManager.getMode()
    }

    override fun setCredentialToken(token: String) {
        telmerexMobileSdkManager.setLabel(token)
    }

    override fun setWalletTokens(linkingToken: String, credentialToken: String) {
        // Argument order matters: linkingToken goes first and credentialToken second into
        // putValue.
        telmerexMobileSdkManager.putValue(linkingToken, credentialToken)
    }

    override fun startProvisioning() {
        telmerexMobileSdkManager.pause()
    }

    @Throws(SdkException::class)
    override fun setPushToken(token: String, pushType: PushType) = telmerexMobileSdkManager.registerPushToken(token, pushType)

    @Throws(SdkException::class)
    override fun setEventListener(listener: RfStateListener) {
        telmerexMobileSdkManager.addRfStateListener(listener)
    }

    @Throws(SdkException::class)
    override fun setMessageListener(listener: DataListener) {
        telmerexMobileSdkManager.addDataListener(listener)
    }

    @Throws(SdkException::class)
    override fun isInitialized(): Boolean {
        return telmerexMobileSdkManager.isConnected()
    }

    @Throws(SdkException::class)
    override fun isRfInterfaceActive(rfI: RfInterface): Boolean {
        // Queried live each time; activateRfInterface in the utilities relies on this to skip
        // redundant switches.
        return telmerexMobileSdkManager.isInterfaceActive(rfI)
    }

    @Throws(SdkException::class)
    override fun setReaderEventListener(listener: ConnectionListener) {
        telmerexMobileSdkManager.addConnectionListener(listener)
    }

    @Throws(SdkException::class)
    override fun registerDevice(appId: Long, identity: String, password: String, backendUrl: String) {
        telmerexMobileSdkManager.logRecord(appId, identity, password, backendUrl)
    }

    override fun setBaseEventListener(listener: BaseListener) {
        telmerexMobileSdkManager.removeListener(listener)
    }

    @Throws(SdkException::class)
    override fun setNeonFileEventListener(listener: FieldListener) {
        telmerexMobileSdkManager.addFieldListener(listener)
    }

    @Throws(SdkException::class)
    override fun addCardEventListener(listener: SessionListener) {
        telmerexMobileSdkManager.addSessionListener(listener)
    }

    /**
     * Read from the manager on every access rather than stored.
     */
    override val telmerexSdkVersion: String get() = telmerexMobileSdkManager.version

    @Throws(SdkException::class)
    override fun setWalletListener(listener: TelmerexWalletBackend) {
        // The same listener is registered through two calls, so TelmerexWalletBackend must satisfy
        // both parameter types.
        telmerexMobileSdkManager.addSessionListener(listener)
        // addCardEventListener makes the same addSessionListener call, so the wallet backend is
        // registered alongside card session listeners.
        telmerexMobileSdkManager.setTextListener(listener)
    }

    @Throws(SdkException::class)
    override fun deactivateRfInterface(rfI: RfInterface) {
        // Same manager call as activateRfInterface, with false instead of true.
        telmerexMobileSdkManager.setRfInterfaceActive(rfI, false)
    }

}
