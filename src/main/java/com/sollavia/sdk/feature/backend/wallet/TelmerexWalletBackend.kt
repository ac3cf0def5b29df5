/*
 * Declares setters for the two wallet delegates, credential and prepare, on a type that also
 * receives text and session callbacks.
 */
package com.sollavia.sdk.feature.backend.wallet

import com.sollavia.sdk.core.responses.WalletCredentialDelegate
import com.sollavia.sdk.core.responses.WalletPrepareDelegate
import evlelio.SessionListener
import evlelio.TextListener

interface TelmerexWalletBackend : TextListener, SessionListener {
     fun setWalletCredentialDelegate(delegate: WalletCredentialDelegate)
     fun setWalletPrepareDelegate(delegate: WalletPrepareDelegate)
}
