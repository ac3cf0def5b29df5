package com.sollavia.sdk

import com.sollavia.sdk.core.responses.WalletPrepareDelegate

/**
 * A suspend function that prepares the wallet provisioning process.
 * Results are returned via the `WalletPrepareDelegate` delegate.
 *
 * @param sdk The SDK instance
 * @param walletId The ID of the wallet to provision.
 * @param activationCode The activation code used for provisioning.
 * @param delegate The callback delegate to receive the results. Needs to be a class implementing `WalletPrepareDelegate` interface.
 */
suspend fun prepareWalletProvisioning(
    sdk: SollaviaSDKImpl,
    walletId: String,
    activationCode: String,
    delegate: WalletPrepareDelegate
) {
    // There is no null check or NOT_STARTED fallback here. Any outcome reaches the delegate from
    // telmerexWalletInteractor itself.
    sdk.telmerexWalletInteractor.prepareWalletProvisioning(walletId, activationCode, delegate)
}
