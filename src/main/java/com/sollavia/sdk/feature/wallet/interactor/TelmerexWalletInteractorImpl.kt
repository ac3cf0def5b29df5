/*
 * Splits each wallet step into two calls: the tokens are first stored on TelmerexWrapper, then
 * TelmerexManager is asked to act with the caller's delegate. Swapping that order would start the
 * request before the tokens are handed over. Nothing is returned, and the delegate is passed on
 * unchanged.
 */
package com.sollavia.sdk.feature.wallet.interactor

import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.wrapper.TelmerexWrapper

class TelmerexWalletInteractorImpl constructor(private val telmerexManager: TelmerexManager, private val telmerexWrapper: TelmerexWrapper): TelmerexWalletInteractor {
    override fun getCredentialInfo(credentialToken: String, delegate: WalletCredentialDelegate) {
        telmerexWrapper.setCredentialToken(credentialToken)
        telmerexManager.requestWalletCredential(delegate)
    }

    override fun prepareWalletProvisioning(linkingToken: String, credentialToken: String, delegate: WalletPrepareDelegate) {
        telmerexWrapper.setWalletTokens(linkingToken, credentialToken)
        telmerexManager.prepareWallet(delegate)
    }

}
