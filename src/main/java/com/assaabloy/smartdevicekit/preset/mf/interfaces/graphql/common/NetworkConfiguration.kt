package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common

/**
 * Configuration for the GraphQL API
 */
interface NetworkConfiguration {

    /**
     * Your partner Id
     */
    val partnerId: String

    /**
     * The URL endpoint that will be called when API requests are made
     */
    val endpointURL: String

    /**
     * Auth token to supply to indicate authenticated user.
     * Sent as the Authorization header.
     */
    val authToken: String

    /**
     * API Key for the login (x-api-key header)
     */
    val APIKey: String?

    val sdkVersion: String
        get() = ""

    /**
     * Called when Auth token has expired.
     * New authToken should be persisted and returned via getter for all new requests
     */
    fun onTokenInvalid(authToken: String)

}
