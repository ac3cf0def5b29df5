/*
 * Callback, kept through shrinking, that returns credential information as a WalletResponse.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.WalletResponse

@Keep
interface WalletCredentialDelegate {
  fun getCredentialInfoComplete(response: WalletResponse)
}
