package com.sollavia.sdk.feature.backend.wallet

import pairs.pair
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
import sdk.contract.Availability
import sdk.contract.Descriptor
import sdk.contract.ErrorStatus

internal class TelmerexWalletBackendImpl(
    context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper
) : TelmerexWalletBackend {

    /**
     * Both delegates must be set before any callback arrives. Otherwise reading them throws
     * UninitializedPropertyAccessException.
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
     * The received text is treated as the provisioning deep link and wrapped unchanged into a
     * success response.
     */
    override fun onTextReceived(provisioningDeepLink: String) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.INFO,
            parameterText = "backendPrepareWalletProvisioningSuccessEvent",
            parameters = mapOf(pair("status", "prepareWalletProvisioningSuccess")),
            Direction.INPUT,
        )
        //call callback
        walletPrepareDelegate.backendPrepareWalletProvisioningComplete(
            PrepareWalletResponse.Success(PrepareWalletData(provisioningDeepLink))
        )
    }

    /**
     * Has no effect. Only the text, message, response and failure callbacks reach a delegate.
     */
    override fun onRequestStarted(sdkStatus: ErrorStatus?) {

    }


    /**
     * A missing reason is logged as an empty string but passed to the error as null.
     */
    override fun onMessage(sdkStatus: ErrorStatus) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.WARNING,
            parameterText = "backendPrepareWalletProvisioningFailedEvent",
            parameters = mapOf(
                pair("status", "prepareWalletProvisioningFailed"),
                pair("reason", sdkStatus.reason?.c().orEmpty())
            ),
            Direction.INPUT,
        )
        //callback: error
        walletPrepareDelegate.backendPrepareWalletProvisioningComplete(
            PrepareWalletResponse.Error(sdkStatus.toWalletError(customErrorMessage = sdkStatus.reason?.c()))
        )
    }

    override fun onResponseReceived(
        walletCredentialInfo: Descriptor, connectCredentialInfo: Availability
    ) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.INFO,
            parameterText = "backendCredentialInfoSuccessEvent",
            parameters = mapOf(pair("status", "Credential Found")),
            Direction.INPUT,
        )
        if (walletCredentialInfo.isAvailable || walletCredentialInfo.isEnabled) {
            //call callback: success
            walletCredentialDelegate.getCredentialInfoComplete(
                WalletResponse.Success(
                    WalletData(
                    descriptor = walletCredentialInfo,
                    availability = connectCredentialInfo
                )
            )
            )
        } else {
            walletCredentialDelegate.getCredentialInfoComplete(
                WalletResponse.Success(
                    WalletData(
                    descriptor = walletCredentialInfo,
                    availability = connectCredentialInfo
                )
            )
            )
        }
    }

    /**
     * Unlike onMessage, no custom message is handed to the error mapping here.
     */
    override fun onRequestFailed(sdkStatus: ErrorStatus) {
        logsRepository.saveInfoLog(
            ComponentType.CLOUD,
            LogType.WARNING,
            parameterText = "backendCredentialInfoFailedEvent - ${sdkStatus.reason.c()}",
            parameters = emptyMap(),
            Direction.INPUT,
        )
        //callback: error
        walletCredentialDelegate.getCredentialInfoComplete(
            WalletResponse.Error(sdkStatus.toWalletError(customErrorMessage = null))
        )
    }

    /**
     * Has no effect, so a cancelled request produces no delegate callback.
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
