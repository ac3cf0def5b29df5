/*
 * Declares two wallet steps, credential lookup and provisioning preparation, each taking tokens
 * and a delegate instead of returning a result.
 */
package com.sollavia.sdk.feature.wallet.interactor

import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate

interface TelmerexWalletInteractor {
    fun getCredentialInfo(credentialToken: String, delegate: WalletCredentialDelegate)
    fun prepareWalletProvisioning(linkingToken: String, credentialToken: String, delegate: WalletPrepareDelegate)
}
