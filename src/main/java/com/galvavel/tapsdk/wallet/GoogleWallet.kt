/*
 * Connects the Tap and Pay client to one shared WalletCallback. bindWallet stores the callback,
 * checkEligibility reports whether an NFC adapter exists, and provisionPass asks for a linking
 * token. onTokenTask handles the finished token task in one of three ways: a token goes through
 * reportSuccess and deliverResult to onSuccess, a missing wallet starts wallet creation, and other
 * failures go through handleApiException to onError. Wallet creation uses request code 42069, and
 * onActivityRequest restarts provisionPass when that code comes back, so the host activity must
 * forward its results here.
 */
package com.galvavel.tapsdk.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import listeners.WalletCallback
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.TapAndPayStatusCodes
import com.google.android.gms.tasks.Task
import diagnostics.TagLogger as WalletLogger

object GoogleWallet: WalletProvider {

    /**
     * Set by bindWallet and cleared by unbindWallet. Every report reads it with ?., so a result
     * that arrives after unbind reaches no callback.
     */
    private var listener: WalletCallback? = null
    private val logger = WalletLogger(this)

    override fun bindWallet(
        parentActivity: Activity,
        listener: WalletCallback,
        resetPermission: Boolean,
    ) {
        logger.info("bind google wallet")
        this.listener = listener
        listener.onConnectionChanged(true, WlWalletType.GoogleWalletType)
    }

    override fun unbindWallet(parentActivity: Activity) {
        logger.info("unbind google wallet")
        listener?.onConnectionChanged(false, WlWalletType.GoogleWalletType)
        listener = null
    }

    data class GoogleWalletResult(
        val status: WlWalletStatus,
        val reason: WlWalletErrorReason,
        val provisioningBlob: String,
        val message: String = "",
    )

    override fun checkEligibility(parentActivity: Activity) {
        logger.info("check google wallet eligibility")
        /**
         * Eligibility rests only on the device having an NFC adapter, which getDefaultAdapter
         * returns as null when there is none.
         */
        val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(parentActivity)
        listener?.onEligibility(nfcAdapter != null, WlWalletType.GoogleWalletType)
    }

    override fun provisionPass(parentActivity: Activity) {
        logger.info("provision pass google wallet")
        listener?.onProvisionStarted(WlWalletType.GoogleWalletType)
        // The token arrives asynchronously, and onTokenTask handles both success and failure when
        // the task completes.
        val tapClient: TapAndPayClient = TapAndPay.getClient(parentActivity)
        tapClient
            .getLinkingToken("RENSATRO")
            .addOnCompleteListener { task ->
                onTokenTask(parentActivity, tapClient, task)
            }
    }
    /**
     * Opens the reference as a URI with ACTION_VIEW, so whichever installed app handles that link
     * takes over.
     */
    override fun saveToWallet(context: Context, digitizationReference: String){
        logger.info("starting google provisioning activity")
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(digitizationReference)
            )
        )
    }

    override fun onActivityRequest(parentActivity: Activity, requestCode: Int) {
        // 42069 is the request code that createNewWallet passes to createWallet. When that
        // activity returns, the token request is retried whatever the result was.
        if (requestCode == 42069) {
            provisionPass(parentActivity)
        }
    }

    override fun onPermissionResult(
        parentActivity: Activity,
        requestCode: Int,
        grantResults: IntArray,
    ) {
        // not applicable for google
    }

    private fun onTokenTask(parentActivity: Activity, tapAndPayClient: TapAndPayClient, task: Task<String>) {
        if (task.isSuccessful) {
            logger.info("get token success")
            reportSuccess(task.result)
        } else {
            logger.warn("get token failed")
            logger.warn("exception: ${task.exception}")

            // extract api exception from here
            val exception = task.exception as ApiException
            logger.warn("err details")
            logger.warn("-- status ${exception.status}")
            logger.warn("-- status code ${exception.statusCode}")
            logger.warn("-- message ${exception.message}")

            // A missing active wallet is the only failure answered by creating a wallet. No result
            // reaches the listener until provisionPass runs again through onActivityRequest.
            if (exception.statusCode == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) {
                createNewWallet(parentActivity, tapAndPayClient)
            } else {
                handleApiException(exception)
            }
        }
    }

    private fun createNewWallet(activity: Activity, tapAndPayClient: TapAndPayClient) {
        logger.warn("no active wallet found")
        logger.info("attempting to create wallet")
        tapAndPayClient.createWallet(activity, 42069)
    }

    /**
     * Each status code maps to a status and reason pair. Unmatched codes become ERROR, and their
     * message falls back to one that includes the code.
     */
    private fun handleApiException(exception: ApiException) {
        when (exception.statusCode) {
            CommonStatusCodes.NETWORK_ERROR -> {
                logger.warn("network error")
                deliverResult(
                    GoogleWalletResult(
                        WlWalletStatus.NETWORK_ERR,
                        WlWalletErrorReason.NETWORK_ERR_GOOGLE,
                        "",
                        message = "cannot reach google wallet services",
                    )
                )
            }
            // This code is matched by its raw value and reported as UNAVAILABLE.
            15009 -> {
                logger.warn("wallet not available for this app")
                deliverResult(
                    GoogleWalletResult(
                        WlWalletStatus.UNAVAILABLE,
                        WlWalletErrorReason.UNAVAILABLE_GOOGLE,
                        "",
                        message = "google wallet is unavailable",
                    )
                )
            }
            else -> {
                logger.warn("other exception getting token")
                deliverResult(
                    GoogleWalletResult(
                        WlWalletStatus.ERROR,
                        WlWalletErrorReason.MISC_ERR_GOOGLE,
                        "",
                        message = exception.message ?: "other google wallet error: ${exception.statusCode}",
                    )
                )
            }
        }
    }

    /**
     * Only SUCCESS reaches onSuccess together with the blob. Every other status goes to onError,
     * where the blob is ignored.
     */
    private fun deliverResult(result: GoogleWalletResult) {
        logger.info("google wallet result: ${result.status}")
        when (result.status) {
            WlWalletStatus.SUCCESS -> {
                listener?.onSuccess(result.provisioningBlob, WlWalletType.GoogleWalletType)
            }
            else -> {
                listener?.onError(result.status, result.reason, result.message, WlWalletType.GoogleWalletType)
            }
        }
    }

    /**
     * Wraps the raw token in an AccountEvent tagged with the Google type and serialises it with
     * toBlob. The result message stays empty.
     */
    private fun reportSuccess(opaque: String) {
        val wlBlob = AccountEvent(WlWalletType.GoogleWalletType, opaque)
        val result = GoogleWalletResult(
            WlWalletStatus.SUCCESS,
            WlWalletErrorReason.NONE,
            wlBlob.toBlob()
        )
        deliverResult(result)
    }
}
