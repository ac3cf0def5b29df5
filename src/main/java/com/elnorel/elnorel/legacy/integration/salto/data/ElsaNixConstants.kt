/*
 * Resolves the OAuth client credentials, public key and endpoint URLs for one of two backend
 * environments. forCurrentAccount reads the stored account type through the application instance.
 * It maps SANDBOX and TEST accounts to STAGING and PROD accounts to PROD, then hands off to
 * forEnvironment, which builds a new instance from fixed values on every call. Because the
 * constructor is private, instances come only from these two factories. Each instance also carries
 * its own environment, which ElsaNixLocalRepository uses to scope its storage keys.
 */
package com.elnorel.elnorel.legacy.integration.salto.data

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences

class ElsaNixConstants private constructor(
    val clientId: String,
    val clientSecret: String,
    val redirectUri: String,
    val publicKey: String,
    val apiUrl: String,
    val authorizeUrl: String,
    val tokenUrl: String,
    val environment: Environment
) {
    companion object {
        /**
         * The when is an exhaustive expression with no else branch, so adding an account type
         * stops this compiling until that type is mapped to an environment.
         */
        fun forCurrentAccount(): ElsaNixConstants {
            return when (AccountTypePreferences.getAccountType(ElnoRelApplication.getInstance())) {
                AccountType.SANDBOX, AccountType.TEST -> forEnvironment(Environment.STAGING)
                AccountType.PROD -> forEnvironment(Environment.PROD)
            }
        }

        /**
         * Both branches share the same redirect URI, so only the credentials, key and hosts differ
         * between environments.
         */
        fun forEnvironment(environment: Environment): ElsaNixConstants {
            return when (environment) {
                Environment.STAGING -> {
                    ElsaNixConstants(
                        "<staging-client-id>",
                        "",
                        "exampleapp://elsanix_login",
                        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEFYDlLVhKz+qNQIBASs322cib/iwnnuSWczXSvU8GGYB6pgZgaCroCywHMPclFRehVsB+jYRJd6n4zkhDSGd5bQ==",
                        "https://clp-accept-user.my-clay.com/",
                        "https://clp-accept-identityserver.my-clay.com/connect/authorize",
                        "https://clp-accept-identityserver.my-clay.com/connect/token",
                        Environment.STAGING
                    )
                }
                Environment.PROD -> {
                    ElsaNixConstants(
                        "<prod-client-id>",
                        "<prod-client-secret>",
                        "exampleapp://elsanix_login",
                        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEkGIqR7bC6cpt9DbMfFt8FpP1BEtlfbgayuMwMhXRrk1bRidhJXcGVvjocuol7xudJ8rWMNJr4sbhoTW3/KprhA==",
                        "https://connect.my-clay.com/",
                        "https://identity.my-clay.com/connect/authorize",
                        "https://identity.my-clay.com/connect/token",
                        Environment.PROD
                    )
                }
            }
        }

        /**
         * Its name becomes part of ElsaNixLocalRepository storage keys, so renaming a constant
         * orphans the values already saved.
         */
        enum class Environment {
            STAGING, PROD
        }
    }
}
