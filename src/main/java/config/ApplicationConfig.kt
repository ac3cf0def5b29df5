/*
 * Bundles client and redirect settings for sign-in; every field except customLogoutEndpoint can be
 * reassigned, and endpointType defaults to PROD.
 */
package config

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

data class ApplicationConfig(
    var issuer: String? = "",
    var clientID: String,
    var redirectUri: String,
    val customLogoutEndpoint: String,
    var postLogoutRedirectUri: String,
    var scope: String,
    var endpointType: AccountType = AccountType.PROD
)
