package com.elnorel.elnorel.feature.account.manage_virtual_fobs

/**
 * One-off effects of [ManageVirtualFobsViewModel.effects] that the screen acts on: start the
 * wallet's provisioning, save the created pass to the wallet, or show the error dialog.
 */
sealed interface ManageVirtualFobsEffect {
    data object StartGoogleWalletProvisioning : ManageVirtualFobsEffect
    data class SaveToWallet(val blob: String) : ManageVirtualFobsEffect
    data object ShowError : ManageVirtualFobsEffect
}
