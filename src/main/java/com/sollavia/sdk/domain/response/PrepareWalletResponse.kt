/*
 * Wraps wallet preparation as success holding PrepareWalletData or failure holding a WalletError,
 * with @Keep guarding both from code shrinking.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.data.wallet.PrepareWalletData
import com.sollavia.sdk.domain.response.error.WalletError

@Keep
sealed class PrepareWalletResponse {
    @Keep data class Success(val data: PrepareWalletData) : PrepareWalletResponse()
    @Keep data class Error(val error: WalletError) : PrepareWalletResponse()
}
