/*
 * Reasons paired with a status in onError; NONE accompanies success.
 */
package com.galvavel.tapsdk.wallet

enum class WlWalletErrorReason {
    NONE,
    CANNOT_CONNECT_SAMSUNG,
    PERMISSION_DENIED_SAMSUNG,
    MISC_ERR_SAMSUNG,
    NETWORK_ERR_GOOGLE,
    MISC_ERR_GOOGLE,
    UNAVAILABLE_GOOGLE,
}
