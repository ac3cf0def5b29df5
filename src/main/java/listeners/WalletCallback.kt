package listeners

import com.galvavel.tapsdk.wallet.WlWalletErrorReason
import com.galvavel.tapsdk.wallet.WlWalletStatus
import com.galvavel.tapsdk.wallet.WlWalletType

/**
 * The wallet SDK's listener: what WalletRouter's handlers report to the virtual fob screen. The
 * screen implements the members; the handlers (GoogleWallet, WlSamsungWallet) call the same
 * reports under their own names, the default members below.
 */
interface WalletCallback {
    fun onWalletStatusChanged(
        status: WlWalletStatus,
        reason: WlWalletErrorReason,
        message: String,
        walletType: WlWalletType,
    )

    fun onWalletAdded(walletType: WlWalletType)

    fun onProvisioningBlob(provisioningBlob: String, walletType: WlWalletType)

    fun onCardEligibilityChanged(isEligible: Boolean, walletType: WlWalletType)

    fun onWalletLaunchRequested(shouldBeProvisioned: Boolean, walletType: WlWalletType)

    /** A wallet is connected (true) or let go (false); a connected one is ready to be opened. */
    fun onConnectionChanged(connected: Boolean, walletType: WlWalletType) =
        onWalletLaunchRequested(connected, walletType)

    fun onEligibility(isEligible: Boolean, walletType: WlWalletType) =
        onCardEligibilityChanged(isEligible, walletType)

    fun onProvisionStarted(walletType: WlWalletType) = onWalletAdded(walletType)

    fun onSuccess(provisioningBlob: String, walletType: WlWalletType) =
        onProvisioningBlob(provisioningBlob, walletType)

    fun onError(status: WlWalletStatus, reason: WlWalletErrorReason, message: String, walletType: WlWalletType) =
        onWalletStatusChanged(status, reason, message, walletType)
}
