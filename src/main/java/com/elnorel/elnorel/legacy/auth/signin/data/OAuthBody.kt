/*
 * Holds the fields of a password-grant OAuth token request; client_id is derived from the account
 * type unless it is passed explicitly.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import com.elnorel.elnorel.legacy.preferences.AccountType

data class OAuthBody(
        val username: String,
        val password: String,
        val accountType: AccountType,
        val client_id: String = getClientId(accountType),
        val grant_type: String = "password"
) {
    companion object {
        /**
         * The when is exhaustive over AccountType, so adding an enum value fails to compile until
         * a client id is mapped for it here.
         */
        fun getClientId(accountType: AccountType): String {
            return when (accountType) {
                AccountType.TEST -> "YOUR_TEST_CLIENT_ID"
            AccountType.PROD -> "YOUR_PROD_CLIENT_ID"
                AccountType.SANDBOX -> "YOUR_SANDBOX_CLIENT_ID"
            }
        }
    }
}
