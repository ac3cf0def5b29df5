/*
 * Models a wallet outcome: unlike the start and synchronization successes, Success here always
 * holds non-null WalletData, while Error holds a WalletError.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.data.wallet.WalletData
import com.sollavia.sdk.domain.response.error.WalletError

@Keep
sealed class WalletResponse{
    @Keep
    data class Success(val data: WalletData) : WalletResponse()

    @Keep
    data class Error(val error: WalletError) : WalletResponse()
}
