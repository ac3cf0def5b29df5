/*
 * Request body for a token refresh. client_id is chosen from the account type once, at
 * construction, unless the caller passes one explicitly, and grant_type defaults to refresh_token.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

class OAuthRefreshBody(
    val refresh_token: String,
    private val accountType: AccountType,
    val client_id: String = getClientId(accountType),
    val grant_type: String = "refresh_token"
) {
    companion object {
        /**
         * The when covers all four AccountType values, so adding an enum value will not compile
         * until it is given a client id here.
         */
        fun getClientId(accountType: AccountType): String {
            return when (accountType) {
                AccountType.SANDBOX -> "SANDBOX_CLIENT_ID_PLACEHOLDER"
                AccountType.PROD -> "PROD_CLIENT_ID_PLACEHOLDER"
                AccountType.TEST -> "TEST_CLIENT_ID_PLACEHOLDER"
                AccountType.CUSTOM -> "CUSTOM_CLIENT_ID_PLACEHOLDER"
            }
        }
    }
}
