/*
 * Callback, kept through shrinking, that delivers the PrepareWalletResponse for backend wallet
 * provisioning preparation.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.PrepareWalletResponse

@Keep
interface WalletPrepareDelegate {
    fun backendPrepareWalletProvisioningComplete(response: PrepareWalletResponse)
}
