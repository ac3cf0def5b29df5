/*
 * Wraps one provisioning deep link string; @Keep stops shrinkers removing it.
 */
package com.sollavia.sdk.domain.data.wallet

import androidx.annotation.Keep

@Keep
data class PrepareWalletData(
    val provisioningDeepLink: String
)
