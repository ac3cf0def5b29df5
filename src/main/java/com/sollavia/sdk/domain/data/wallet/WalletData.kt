/*
 * Pairs wallet and connect credential info and exposes their links, tokens and availability as
 * computed properties. Each property and check calls the wrapped object again on every access, so
 * nothing is cached here.
 */
package com.sollavia.sdk.domain.data.wallet

import androidx.annotation.Keep
import app.telmerex.model.ConnectCredentialInfo
import app.telmerex.model.WalletCredentialInfo

@Keep
data class WalletData(
    val walletCredentialInfo: WalletCredentialInfo,
    val connectCredentialInfo: ConnectCredentialInfo
) {

    val walletCredentialLink: String
        get() = walletCredentialInfo.getCredentialLink()

    val credentialToken: String
        get() = connectCredentialInfo.getCredentialToken()

    val walletCredentialToken: String
        get() = walletCredentialInfo.getCredentialToken()

    /**
     * Calls getCredentialLink directly instead of reading walletCredentialLink.
     */
    fun walletHasCredentialLink(): Boolean {
        return walletCredentialInfo.getCredentialLink().isNotEmpty()
    }

    fun isWalletProvisioningAvailable(): Boolean {
        return walletCredentialInfo.isAvailable()
    }

    /**
     * Checks the connect credential, unlike isWalletProvisioningAvailable, which checks the wallet
     * one.
     */
    fun isCredentialAvailableForDeployment(): Boolean {
        return connectCredentialInfo.isAvailable()
    }
}
