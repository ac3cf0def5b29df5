package com.sollavia.sdk

import com.sollavia.sdk.core.responses.WalletCredentialDelegate

/**
 * A suspend function that returns the details of a specific credential
 * Results are returned via the `WalletCredentialDelegate` delegate.
 *
 * @param sdk The SDK instance
 * @param credentialId The id of the credential for which the details are requested
 * @param delegate The callback delegate to receive the results. Needs to be a class implementing `WalletCredentialDelegate` interface
 */
suspend fun getCredentialInfo(
    sdk: SollaviaSDKImpl,
    credentialId: String,
    delegate: WalletCredentialDelegate
) {
    // telmerexWalletInteractor is used without a null check, so there is no NOT_STARTED fallback
    // here. Results come only through the delegate.
    sdk.telmerexWalletInteractor.getCredentialInfo(credentialId, delegate)
}
