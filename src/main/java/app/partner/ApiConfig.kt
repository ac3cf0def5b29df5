/*
 * Holds the partner endpoint, IDs and retry and timing settings, and exposes them as a
 * NetworkConfiguration through networkConfiguration. Subclasses supply the auth token, the API key
 * and the token-invalid handler, and the adapter forwards to them on every read instead of copying
 * them.
 */
package app.partner

import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.NetworkConfiguration
import logging.Logger2

abstract class ApiConfig(
    val endpointURL: String,
    val partnerId: String,
    val currentSiteId: String,
    val onInvalidSiteId: (siteId: String) -> Unit = {},
    val debugMode: Boolean? = false,
    val timeoutMillis: Long? = 5000L,
    val maxRetries: Int = 1,
    val retryDelayMillis: Long = 2000L,
    val pollIntervalMillis: Long = 10L,
) {
    abstract val authToken: String
    abstract val apiKey: String
    abstract fun onTokenInvalid(token: String)

    val networkConfiguration = object : NetworkConfiguration {
        override val endpointURL get() = this@ApiConfig.endpointURL
        override val partnerId: String get() {
            // An empty partnerId or "0000" both become the same placeholder string. Any other ID
            // passes through unchanged, and each read logs the value returned.
            val tempPartnerId = if (this@ApiConfig.partnerId.isEmpty() || this@ApiConfig.partnerId == "0000") {
                "PARTNER_ID_PLACEHOLDER"
            } else {
                this@ApiConfig.partnerId
            }
            Logger2.d("getPartnerId partnerId: $tempPartnerId")
            return tempPartnerId
        }

        override val authToken get() = this@ApiConfig.authToken
        override fun onTokenInvalid(token: String) = this@ApiConfig.onTokenInvalid(token)
        override val APIKey get() = apiKey
        override val sdkVersion get() = "1.0.12"
    }
}
