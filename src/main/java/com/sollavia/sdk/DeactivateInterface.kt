package com.sollavia.sdk

import com.sollavia.sdk.domain.Interface

/**
 * Function that deactivates/stops the given interface of the wallet
 *
 * @param sdk The SDK instance
 * @param interfaceType Interface to deactivate [Interface]
 * */
suspend fun deactivateInterface(sdk: SollaviaSDKImpl, interfaceType: Interface) {
    // If utilsInteractor is null, nothing is disabled and nothing is reported.
    sdk.utilsInteractor?.let {
        // Only BLE and NFC_HCE can be switched off. Other interface values are ignored.
        when (interfaceType) {
            Interface.BLE -> {
                it.setBleState(false)
            }
            Interface.NFC_HCE -> {
                it.setNfcState(false)
            }
            else -> Unit
        }
    }
}
