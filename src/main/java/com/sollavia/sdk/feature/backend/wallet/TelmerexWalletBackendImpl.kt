/*
 * Turns wallet backend callbacks into delegate results. A received provisioning deep link or a
 * message error completes the prepare flow, while a credential response or a request failure
 * completes the credential flow. Each handled callback first writes a cloud log entry marked as
 * input, then calls the matching delegate. Both delegates must be set through their setters before
 * any of these callbacks fire.
 */
package com.sollavia.sdk.feature.backend.wallet

import android.content.Context
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.data.wallet.PrepareWalletData
import com.sollavia.sdk.domain.data.wallet.WalletData
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.PrepareWalletResponse
import com.sollavia.sdk.domain.response.WalletResponse
import com.sollavia.sdk.domain.response.error.toWalletError
import com.sollavia.sdk.wrapper.TelmerexWrapper
import app.telmerex.model.ConnectCredentialInfo
import app.telmerex.model.WalletCredentialInfo
import sdk.contract.ErrorStatus

internal class TelmerexWalletBackendImpl(
    context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper
) : TelmerexWalletBackend {

    /**
     * Both delegates are lateinit, so a callback arriving before its setter throws
     * UninitializedPropertyAccessException; setting a delegate again replaces the previous one.
     */
    private lateinit var walletCredentialDelegate : WalletCredentialDelegate
    private lateinit var walletPrepareDelegate : WalletPrepareDelegate

    override fun setWalletCredentialDelegate(delegate: WalletCredentialDelegate) {
        walletCredentialDelegate = delegate
    }
    override fun setWalletPrepareDelegate(delegate: WalletPrepareDelegate) {
        walletPrepareDelegate = delegate
    }

    /**
     * The deep link is passed through unchanged inside PrepareWalletData.
     */
    override fun onTextReceived(provisioningDeepLink: String) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.INFO,
            message = "backendPrepareWalletProvisioningSuccessEvent",
            payload = mapOf(Pair("status", "prepareWalletProvisioningSuccess")),
            Direction.INPUT,
        )
        //call callback
        walletPrepareDelegate.backendPrepareWalletProvisioningComplete(
            PrepareWalletResponse.Success(PrepareWalletData(provisioningDeepLink))
        )
    }

    /**
     * Request-started notices are ignored, and no delegate is called.
     */
    override fun onRequestStarted(sdkStatus: ErrorStatus?) {

    }


    /**
     * A missing reason gives an empty string in the log payload and a null message to
     * toWalletError.
     */
    override fun onMessage(sdkStatus: ErrorStatus) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.WARNING,
            message = "backendPrepareWalletProvisioningFailedEvent",
            payload = mapOf(
                Pair("status", "prepareWalletProvisioningFailed"),
                Pair("reason", sdkStatus.reason?.message.orEmpty())
            ),
            Direction.INPUT,
        )
        //callback: error
        walletPrepareDelegate.backendPrepareWalletProvisioningComplete(
            PrepareWalletResponse.Error(sdkStatus.toWalletError(message = sdkStatus.reason?.message))
        )
    }

    /**
     * Logs "Credential Found" before looking at availability, so the entry is written even when
     * neither credential is available.
     */
    override fun onResponseReceived(
        walletCredentialInfo: WalletCredentialInfo, connectCredentialInfo: ConnectCredentialInfo
    ) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.INFO,
            message = "backendCredentialInfoSuccessEvent",
            payload = mapOf(Pair("status", "Credential Found")),
            Direction.INPUT,
        )
        // Both branches deliver the same Success holding both info objects, so the availability
        // flags do not change what the delegate receives.
        if (walletCredentialInfo.isAvailable || connectCredentialInfo.isAvailable) {
            //call callback: success
            walletCredentialDelegate.getCredentialInfoComplete(
                WalletResponse.Success(
                    WalletData(
                    walletCredentialInfo = walletCredentialInfo,
                    connectCredentialInfo = connectCredentialInfo
                )
            )
            )
        } else {
            walletCredentialDelegate.getCredentialInfoComplete(
                WalletResponse.Success(
                    WalletData(
                    walletCredentialInfo = walletCredentialInfo,
                    connectCredentialInfo = connectCredentialInfo
                )
            )
            )
        }
    }

    /**
     * Unlike onMessage, the failure reason goes only into the log text; toWalletError gets a null
     * message.
     */
    override fun onRequestFailed(sdkStatus: ErrorStatus) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.WARNING,
            message = "backendCredentialInfoFailedEvent - ${sdkStatus.reason.message}",
            payload = emptyMap(),
            Direction.INPUT,
        )
        //callback: error
        walletCredentialDelegate.getCredentialInfoComplete(
            WalletResponse.Error(sdkStatus.toWalletError(message = null))
        )
    }

    /**
     * Cancelled, completed and submitted notices, like reset, are ignored.
     */
    override fun onRequestCancelled(sdkStatus: ErrorStatus?) {

    }

    override fun onRequestCompleted(sdkStatus: ErrorStatus?) {

    }

    override fun onRequestSubmitted(sdkStatus: ErrorStatus?) {

    }

    override fun onReset() {
        //do nothing
    }
}
