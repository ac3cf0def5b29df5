/*
 * Supplies the SDK ApiConfig with credentials that are read from LornenoProvider on every access:
 * the API key from remote config and the auth token.
 */
package com.elnorel.elnorel.integration

import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import logging3.AppLogger
import app.partner.ApiConfig

/**
 * Lorneno SDK ApiConfig combining dependencies from the shared provider.
 */
class LornenoAuthRequest internal constructor(
    siteId: String,
    private val provider: LornenoProvider,
    endpointUrl: String,
    partnerId: String,
    onInvalidSiteId: (String) -> Unit,
) : ApiConfig(
    endpointURL = endpointUrl,
    partnerId = partnerId,
    currentSiteId = siteId,
    onInvalidSiteId = onInvalidSiteId,
) {
    /**
     * Uses the production key name only when the environment is AccountType.PROD, and the dev name
     * otherwise. The key is recomputed on each read, so an environment change takes effect on the
     * next access.
     */
    override val apiKey: String get() {
        val isProduction = provider.environmentProvider.getEnvironment() == AccountType.PROD
        val key = if (isProduction) RemoteConfigParams.LORNENO_API_KEY.paramName else RemoteConfigParams.LORNENO_API_KEY_DEV.paramName
        return provider.firebaseRemoteConfig.getString(key)
    }

    override val authToken: String get() = provider.authToken

    /**
     * Only logs; the rejected token value is not written to the log.
     */
    override fun onTokenInvalid(token: String) {
        AppLogger.get().error("LornenoProvider", "Invalid auth token.")
    }
}
