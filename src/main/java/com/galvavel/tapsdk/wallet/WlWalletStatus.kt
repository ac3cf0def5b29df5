/*
 * Wallet request outcome; every non-SUCCESS value is reported through onError.
 */
package com.galvavel.tapsdk.wallet

enum class WlWalletStatus {
    SUCCESS,
    UNAVAILABLE,
    NETWORK_ERR,
    ERROR,
}
