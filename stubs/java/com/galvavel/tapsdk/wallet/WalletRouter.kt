package com.galvavel.tapsdk.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import listeners.WalletCallback

/**
 * Stand-in for the partner wallet SDK's router (the first commit's
 * src/main/java/com/galvavel/tapsdk/wallet/WalletRouter.kt stays out: its Google and Samsung
 * handlers need Google's TapAndPay SDK and Samsung's wallet service, which no registry serves).
 * Only the members that ManageVirtualFobsScreen calls. No wallet service is reachable here, so a
 * pass request ends in UNAVAILABLE, as the SDK reports an unavailable Google wallet.
 */
object WalletRouter {

    private val listeners = mutableMapOf<WlWalletType, WalletCallback>()

    /** Keeps the listener for each wallet; a connected wallet asks to be opened (provisioned). */
    fun connectWallets(
        parentActivity: Activity,
        listener: WalletCallback,
        wallets: List<WlWalletType>,
        refresh: Boolean,
    ) {
        wallets.forEach { wallet ->
            listeners[wallet] = listener
            listener.onWalletLaunchRequested(true, wallet)
        }
    }

    /** Checks eligibility as the SDK's Google handler does: a device with an NFC adapter. */
    fun openWallet(parentActivity: Activity, wallet: WlWalletType) {
        val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(parentActivity)
        listeners[wallet]?.onCardEligibilityChanged(nfcAdapter != null, wallet)
    }

    /** Starts provisioning; the linking token needs the wallet service, which is not here. */
    fun addCard(parentActivity: Activity, wallet: WlWalletType) {
        val listener = listeners[wallet] ?: return
        listener.onWalletAdded(wallet)
        listener.onWalletStatusChanged(
            WlWalletStatus.UNAVAILABLE,
            if (wallet == WlWalletType.GoogleWalletType) WlWalletErrorReason.UNAVAILABLE_GOOGLE
            else WlWalletErrorReason.CANNOT_CONNECT_SAMSUNG,
            "wallet is unavailable",
            wallet,
        )
    }

    /** Opens the pass's save link, as the SDK's Google handler does. */
    fun saveToWallet(parentActivity: Activity, saveLink: String, wallet: WlWalletType) {
        parentActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(saveLink)))
    }

    /**
     * The result of the wallet-creation screen (request code 42069, as the SDK's Google handler
     * asks for it) restarts provisioning for each listed wallet.
     */
    fun handleActivityResult(parentActivity: Activity, resultCode: Int, wallets: List<WlWalletType>) {
        if (resultCode == CREATE_WALLET_REQUEST) wallets.forEach { addCard(parentActivity, it) }
    }

    /** No wallet here asks for a permission (the SDK's Google handler asks none), so nothing applies. */
    fun onRequestPermissionsResult(
        parentActivity: Activity,
        requestCode: Int,
        grantResults: IntArray,
        wallets: List<WlWalletType>,
    ) = Unit

    /** Unbinds each listed wallet: its listener gets nothing more. */
    fun refreshWallets(parentActivity: Activity, wallets: List<WlWalletType>) {
        wallets.forEach { listeners.remove(it) }
    }

    private const val CREATE_WALLET_REQUEST = 42069
}
