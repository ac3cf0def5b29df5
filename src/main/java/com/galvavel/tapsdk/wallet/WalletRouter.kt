/*
 * Routes wallet operations from an Activity to the Google or Samsung wallet handler, chosen by
 * WlWalletType. The methods that take a list (connect, activity result, permission result,
 * refresh) call each listed wallet in list order. A duplicate entry therefore calls its handler
 * twice, and an empty list does nothing. The single-wallet methods pick exactly one handler with
 * an exhaustive when.
 */
package com.galvavel.tapsdk.wallet

import android.app.Activity
import listeners.WalletCallback

internal object WalletRouter {

    fun connectWallets(
        parentActivity: Activity,
        listener: WalletCallback,
        wallets: List<WlWalletType>,
        refresh: Boolean
    ) {
        wallets.forEach { wallet ->
            if (wallet == WlWalletType.GoogleWalletType) {
                GoogleWallet.connect(parentActivity, listener)
            } else if (wallet == WlWalletType.SamsungWalletType) {
                // Only the Samsung handler receives the refresh flag; the Google connect call
                // ignores it.
                WlSamsungWallet.connect(parentActivity, listener, refresh)
            }
        }
    }

    /**
     * Opening a wallet starts with that handler's eligibility check rather than launching anything
     * directly.
     */
    fun openWallet(
        parentActivity: Activity,
        wallet: WlWalletType
    ) {
        when (wallet) {
            WlWalletType.SamsungWalletType -> WlSamsungWallet.checkEligibility(parentActivity)
            WlWalletType.GoogleWalletType -> GoogleWallet.checkEligibility(parentActivity)
        }
    }

    fun handleActivityResult(
        parentActivity: Activity,
        resultCode: Int,
        wallets: List<WlWalletType>
    ) {
        wallets.forEach { wallet ->
            if (wallet == WlWalletType.GoogleWalletType) {
                // No request code is passed in, so every listed wallet gets the same resultCode,
                // whichever one started the activity.
                GoogleWallet.onProvisioningResult(parentActivity, resultCode)
            } else if (wallet == WlWalletType.SamsungWalletType) {
                WlSamsungWallet.onActivityRequest(parentActivity, resultCode)
            }
        }
    }

    fun onRequestPermissionsResult(
        parentActivity: Activity,
        requestCode: Int,
        grantResults: IntArray,
        wallets: List<WlWalletType>
    ) {
        wallets.forEach { wallet ->
            if (wallet == WlWalletType.GoogleWalletType) {
                GoogleWallet.onPermissionResult(parentActivity, requestCode, grantResults)
            } else if (wallet == WlWalletType.SamsungWalletType) {
                WlSamsungWallet.onPermissionResult(parentActivity, requestCode, grantResults)
            }
        }
    }

    fun saveToWallet(parentActivity: Activity, saveLink: String, wallet: WlWalletType) {
        when (wallet) {
            WlWalletType.SamsungWalletType -> WlSamsungWallet.saveToWallet(parentActivity, saveLink)
            WlWalletType.GoogleWalletType -> GoogleWallet.saveToWallet(parentActivity, saveLink)
        }
    }

    fun addCard(parentActivity: Activity, wallet: WlWalletType) {
        when (wallet) {
            WlWalletType.SamsungWalletType -> WlSamsungWallet.provisionPass(parentActivity)
            WlWalletType.GoogleWalletType -> GoogleWallet.provisionPass(parentActivity)
        }
    }

    /**
     * Refreshing here only unbinds each listed wallet; this method makes no connect call
     * afterwards.
     */
    fun refreshWallets(parentActivity: Activity, wallets: List<WlWalletType>) {
        wallets.forEach { wallet ->
            if (wallet == WlWalletType.GoogleWalletType) {
                GoogleWallet.unbindWallet(parentActivity)
            } else if (wallet == WlWalletType.SamsungWalletType) {
                WlSamsungWallet.unbindWallet(parentActivity)
            }
        }
    }
}
