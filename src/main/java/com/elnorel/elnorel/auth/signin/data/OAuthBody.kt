/*
 * Request body for the password-grant OAuth token call, holding credentials and an
 * environment-derived client id.
 */
package com.elnorel.elnorel.auth.signin.data

import com.elnorel.elnorel.legacy.preferences.AccountType as ServerEnvironment

data class OAuthBody @JvmOverloads constructor(val username: String, val password: String, val accountType: ServerEnvironment, val client_id: String = getClientId(accountType),
                     val grant_type: String = "password") {
    companion object {
        /**
         * The when covers TEST, PROD and SANDBOX, so a new environment constant needs a branch
         * here to compile.
         */
        fun getClientId(accountType: ServerEnvironment): String {
            return when (accountType) {
                ServerEnvironment.TEST -> "YOUR_TEST_CLIENT_ID"
                ServerEnvironment.PROD -> "YOUR_PROD_CLIENT_ID"
                ServerEnvironment.SANDBOX -> "YOUR_SANDBOX_CLIENT_ID"
            }
        }
    }
}
