/*
 * Serializable tags naming which wallet provider a callback or AccountEvent concerns.
 */
package com.galvavel.tapsdk.wallet

import kotlinx.serialization.Serializable

@Serializable
sealed class WlWalletType {
    object SamsungWalletType: WlWalletType()

    object GoogleWalletType: WlWalletType()
}
