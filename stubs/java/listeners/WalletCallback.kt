package listeners

import com.galvavel.tapsdk.wallet.WlWalletErrorReason
import com.galvavel.tapsdk.wallet.WlWalletStatus
import com.galvavel.tapsdk.wallet.WlWalletType

/**
 * Stand-in for the partner wallet SDK's listener (`listeners.WalletCallback`, which the first
 * commit's WalletRouter and the virtual fob screen name and no file declares): the members that
 * ManageVirtualFobsScreen implements.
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
}
