/*
 * Wallet events that each name the wallet type they concern, except the click, which carries no
 * data. Provisioning can be ready with a blob, pending, failed with status, reason and message, or
 * answered with an eligibility result.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

import com.galvavel.tapsdk.wallet.WlWalletErrorReason
import com.galvavel.tapsdk.wallet.WlWalletStatus
import com.galvavel.tapsdk.wallet.WlWalletType

/**
 * Not sealed, so a when over these events needs an else branch, and other code may add
 * implementations.
 */
interface WalletEvent {
    data object CreateWalletPassClicked : WalletEvent

    data class ProvisioningReady(
        val provisioningBlob: String,
        val walletType: WlWalletType,
    ) : WalletEvent

    data class ProvisioningPending(
        val walletType: WlWalletType,
    ) : WalletEvent

    data class WalletError(
        val status: WlWalletStatus,
        val reason: WlWalletErrorReason,
        val message: String,
        val walletType: WlWalletType,
    ) : WalletEvent

    data class EligibilityResult(
        val isEligible: Boolean,
        val walletType: WlWalletType,
    ) : WalletEvent
}
