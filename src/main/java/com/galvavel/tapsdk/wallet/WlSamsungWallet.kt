/*
 * Reaches the wallet through an Android bound AIDL service, after first obtaining a runtime
 * permission. bindWallet stores the callback and checks the permission. If the permission is
 * missing, it is requested, and onPermissionResult binds once it is granted. onServiceConnected
 * stores the service stub and reports the connection. This object is both the ServiceConnection
 * and the WalletListener passed to every service call, so the eligibility, token and error
 * callbacks land in its overrides and are relayed to the stored listener. provisionPass and
 * checkEligibility need a connected service, and without one they report unavailable.
 */
package com.galvavel.tapsdk.wallet

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import listeners.WalletCallback
import kotlinx.serialization.json.Json
import diagnostics.TagLogger as WalletLogger
import syririo.SpObject
import syririo.WearableObject
import com.nxp.mifare2go.aidl.WalletListener
import com.nxp.mifare2go.aidl.WalletService

object WlSamsungWallet : WalletProvider, ServiceConnection, WalletListener.WalletListenerStub() {

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or
     * unbindNxpService.
     */
    private var nxpService: WalletService? = null
    /**
     * Becomes true once bindService returns true, and guards unbindService so it is only called
     * after a successful bind.
     */
    private var serviceBound: Boolean = false
    /**
     * Set by the first permission result. It stops bindWallet from asking again until bindWallet
     * is called with resetPermission.
     */
    private var permissionResponded: Boolean = false
    private var listener: WalletCallback? = null
    private val logger = WalletLogger(this)

    private fun bindNxpService(activity: Activity) {
        // The action set in apply replaces the class-name action given to the constructor, and the
        // package makes the intent target a single app.
        val serviceIntent = Intent(WalletService::class.java.name).apply {
            action = "com.nxp.mifare2go.aidl.intentaction"
            `package` = "com.samsung.android.spay"
        }

        // A null applicationContext leaves serviceStatus null, which skips both the failure report
        // and the bound flag below.
        val serviceStatus = activity.applicationContext?.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)

        serviceStatus?.let {
            // A false return means the service could not be bound, and this is reported as
            // unavailable without setting serviceBound.
            if (!it) {
                logger.warn("failed to bind nxp aidl service")
                reportUnavailable()
                return
            }
            serviceBound = true
            logger.info("attempt to bind nxp aidl")
        }
    }

    private fun unbindNxpService(activity: Activity) {
        logger.info("disconnect nxp service")
        if (serviceBound) {
            // If unbinding throws, the failure is logged and reported as a disconnection.
            // serviceBound is still reset afterwards.
            try {
                activity.applicationContext?.unbindService(this)
            } catch (ex: Exception) {
                listener?.onConnectionChanged(false, WlWalletType.SamsungWalletType)
                logger.warn("error disconnecting from nxp service")
                logger.warn(ex.message ?: "")
            }
            serviceBound = false
        }
        // Cleared even when nothing was bound, so later provision and eligibility calls report
        // unavailable.
        nxpService = null
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it may ask the user with
     * code 69420, which is answered in onPermissionResult, and it returns false.
     */
    private fun requestNxpPermission(activity: Activity): Boolean {
        val hasPermission = activity.checkSelfPermission("com.nxp.mifare2go.aidl.permission") == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            logger.info("nxp aidl permission already granted")
            return true
        }
        if (!permissionResponded) {
            logger.info("request nxp aidl permission")
            activity.requestPermissions(arrayOf("com.nxp.mifare2go.aidl.permission"), 69420)
        } else {
            logger.info("aidl permission already denied")
        }
        return false
    }

    private fun reportUnavailable() {
        listener?.onError(
            WlWalletStatus.UNAVAILABLE,
            WlWalletErrorReason.CANNOT_CONNECT_SAMSUNG,
            "samsung pay unavailable. install or upgrade samsung pay app.",
            WlWalletType.SamsungWalletType,
        )
    }

    override fun provisionPass(parentActivity: Activity) {
        logger.info("provision pass nxp wallet controller")
        if (nxpService != null){
            listener?.onProvisionStarted(WlWalletType.SamsungWalletType)
            // Results come back through this object's WalletListener overrides, ending in
            // onGetLinkingTokenCallback or onError.
            nxpService?.requestState(
                "SP_RENSATRO",
                this
            )
            return
        }
        reportUnavailable()

    }

    override fun saveToWallet(context: Context, digitizationReference: String){
        logger.info("nxp wallet controller save to wallet $digitizationReference")
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(digitizationReference)
            )
        )
    }

    override fun checkEligibility(parentActivity: Activity) {
        logger.info("check wallet eligibility")
        if(nxpService != null){
            // The answer arrives later, through onDeviceCheckEligibility and
            // onUserCheckEligibility.
            nxpService?.addListener(SpObject().toJson(), this)
        } else {
            listener?.onEligibility(false, WlWalletType.SamsungWalletType)
            reportUnavailable()
        }
    }

    override fun onPermissionResult(parentActivity: Activity, requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            69420 -> {
                permissionResponded = true
                // An empty grantResults array counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    bindNxpService(parentActivity)
                } else {
                    listener?.onError(
                        WlWalletStatus.UNAVAILABLE,
                        WlWalletErrorReason.PERMISSION_DENIED_SAMSUNG,
                        "permission to connect to samsung pay denied by user.",
                        WlWalletType.SamsungWalletType,
                    )
                }
            }
        }
    }

    override fun onActivityRequest(parentActivity: Activity, requestCode: Int) {}

    override fun bindWallet(parentActivity: Activity, listener: WalletCallback, resetPermission: Boolean) {
        logger.info("bind nxp wallet controller")
        this.listener = listener
        if (resetPermission) {
            permissionResponded = false
        }
        // When the permission is missing, binding waits for onPermissionResult.
        if (requestNxpPermission(parentActivity)){
            bindNxpService(parentActivity)
        } else {
            logger.info("no nxp permission, need to rebind after permission is granted.")
        }
    }

    override fun unbindWallet(parentActivity: Activity) {
        logger.info("unbind nxp wallet controller")
        unbindNxpService(parentActivity)
        listener = null
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder?) {
        logger.info("nxp aidl service connected")
        // asInterface wraps the raw binder in the WalletService proxy used by all later calls.
        nxpService = WalletService.WalletServiceStub.asInterface(binder)
        listener?.onConnectionChanged(true, WlWalletType.SamsungWalletType)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        logger.info("nxp aidl service disconnected")
        nxpService = null
        listener?.onConnectionChanged(false, WlWalletType.SamsungWalletType)
    }

    override fun onUserCheckEligibility(code: String?, message: String?) {
        logger.info("NXP onUserCheckEligibility: $code $message")
        // Only the exact code "0000" means eligible; a null code or any other value reports not
        // eligible.
        if (code != null && "0000" == code) {
            listener?.onEligibility(true, WlWalletType.SamsungWalletType)
        } else {
            listener?.onEligibility(false, WlWalletType.SamsungWalletType)
        }
    }

    override fun onDeviceCheckEligibility(code: String?, message: String?) {
        logger.info("NXP onDeviceCheckEligibility: $code $message")
        // Success here only removes the listener and reports nothing, because only
        // onUserCheckEligibility reports a positive result.
        if (code == "0000") {
            nxpService?.removeListener(SpObject().toJson(), this)
        } else {
            listener?.onEligibility(false, WlWalletType.SamsungWalletType)
        }
    }

    override fun onGetLinkingTokenCallback(token: String?) {
        logger.info("NXP onGetLinkingTokenCallback")
        // A null token reports nothing at all, neither success nor error.
        if (token != null) {
            val wrappedToken = AccountEvent(WlWalletType.SamsungWalletType, token)
            listener?.onSuccess(wrappedToken.toBlob(), WlWalletType.SamsungWalletType)
        }
    }

    /**
     * Every service error becomes ERROR with MISC_ERR_SAMSUNG, with the code and message embedded
     * in the text; a null value appears as "null".
     */
    override fun onError(code: String?, message: String?) {
        logger.warn("NXP onError: $code - $message")
        listener?.onError(
            WlWalletStatus.ERROR,
            WlWalletErrorReason.MISC_ERR_SAMSUNG,
            "samsung pay error code $code: $message",
            WlWalletType.SamsungWalletType,
        )
    }

    override fun onProgressStatus(status: String?) {}

    override fun onStepRequested(step: String?) {
        // the wearable list is only parsed, the result is not used further
        if (step != null) {
            val wearables: List<WearableObject>? = Json.decodeFromString<List<WearableObject>>(step)
            if (wearables != null) {
                return
            }
        }
        emptyList<WearableObject>()
    }

    override fun onMessageApduSent() {}

    override fun onExtrasReceived(extras: MutableMap<String?, String?>?) {}

    /**
     * A selected device triggers the same requestState call as provisionPass, but
     * onProvisionStarted is not reported again.
     */
    override fun onSelectDevice(device: String?) {
        device?.let {
            nxpService?.requestState(
                "SP_RENSATRO",
                this
            )
        } ?: run {
            logger.info("Did not get a selected device")
        }
    }
}
