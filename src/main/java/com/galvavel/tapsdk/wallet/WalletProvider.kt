package com.galvavel.tapsdk.wallet

import android.app.Activity
import android.content.Context
import listeners.WalletCallback

/**
 * One wallet's handler (GoogleWallet, WlSamsungWallet), as WalletRouter drives it. `connect` and
 * `onProvisioningResult` are the router's names for `bindWallet` and `onActivityRequest`.
 */
interface WalletProvider {
    fun bindWallet(parentActivity: Activity, listener: WalletCallback, resetPermission: Boolean)

    fun unbindWallet(parentActivity: Activity)

    fun checkEligibility(parentActivity: Activity)

    fun provisionPass(parentActivity: Activity)

    fun saveToWallet(context: Context, digitizationReference: String)

    fun onActivityRequest(parentActivity: Activity, requestCode: Int)

    fun onPermissionResult(parentActivity: Activity, requestCode: Int, grantResults: IntArray)

    fun connect(parentActivity: Activity, listener: WalletCallback, refresh: Boolean = false) =
        bindWallet(parentActivity, listener, refresh)

    fun onProvisioningResult(parentActivity: Activity, requestCode: Int) =
        onActivityRequest(parentActivity, requestCode)
}
