/*
 * Request body for a password-grant OAuth sign-in. When client_id is not given, getClientId fills
 * it from the account type, so each environment sends its own client id.
 */
package com.elnorel.elnorel.feature.legacy.auth.signin.data

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

data class OAuthBody(
    val username: String,
    val password: String,
    val accountType: AccountType,
    val client_id: String = getClientId(accountType),
    val grant_type: String = "password",
) {
    companion object {

        fun getClientId(accountType: AccountType) = when (accountType) {
            AccountType.CUSTOM -> "YOUR_CUSTOM_CLIENT_ID"
            AccountType.TEST -> "YOUR_TEST_CLIENT_ID"
            AccountType.PROD -> "YOUR_PROD_CLIENT_ID"
            AccountType.SANDBOX -> "YOUR_SANDBOX_CLIENT_ID"
        }
    }
}
