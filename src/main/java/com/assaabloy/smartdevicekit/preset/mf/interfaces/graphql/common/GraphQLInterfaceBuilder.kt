/*
 * Builds one OkHttp client and one Apollo client, and shares that Apollo client with three cloud
 * modules. Requests run through the interceptors in the order they are added: auth headers,
 * version, response handling, then body logging. Because logging runs last, it sees the headers
 * the earlier interceptors added. Both clients are lazy, but the module properties are set at
 * construction, so building this object creates both clients.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common

import cloud.elmenia.AddLockCloudModule
import cloud.elmenia.CloudServiceClient
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.AuthGraphQLInterceptor
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.ResponseInterceptor
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.VersionRequestInterceptor

import dq.UnitLockService as PelvoVioProxier
import pelvovio.PelvoVioProxierImpl

import app.rfid.cloud.RfidCloudModule
import rfid.RfidCloudClient

import storage.AppStorage

import logging.Logger2

import java.time.Duration

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import accessibility.AccessibilityManager
import accessibility.AccessibilityManagerImpl

/**
 * Builds the Apollo client and the cloud modules that use it.
 */
internal class GraphQLInterfaceBuilder(
    private val configuration: NetworkConfiguration,
    private val storage: AppStorage
) {

    /**
     * Access to the a11y framework
     */
    private val accessibilityManager: AccessibilityManager = AccessibilityManagerImpl()

    /**
     * OkHttpClient for low level functionality regarding network calls.
     *
     * Add interceptors like: [HttpLoggingInterceptor]
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            // Headers are passed as a lambda, not a fixed map, so they are read from the
            // configuration and storage when the interceptor calls it.
            addInterceptor(AuthGraphQLInterceptor({ createRequestHeaders() }, accessibilityManager))
            addInterceptor(VersionRequestInterceptor())
            // The lambda reads authToken when it runs, so onTokenInvalid receives the token
            // current at that moment.
            addInterceptor(ResponseInterceptor {configuration.onTokenInvalid(configuration.authToken)})
            connectTimeout(Duration.ofSeconds(CONNECTION_TIME_OUT))
            readTimeout(Duration.ofSeconds(READ_TIME_OUT))
            writeTimeout(Duration.ofSeconds(WRITE_TIME_OUT))
            addInterceptor(HttpLoggingInterceptor().apply {
                // BODY logs full request and response bodies and headers, so header redaction is
                // needed.
                level = HttpLoggingInterceptor.Level.BODY
                // Keep credentials out of the log output
                redactHeader("Authorization")
                redactHeader("x-api-key")
            })
        }.build()
    }

    /**
     * GraphQL client instance using lazy delegation
     */
    private val apolloClient: ApolloClient by lazy {
        ApolloClient.Builder()
            .serverUrl(configuration.endpointURL)
            .okHttpClient(okHttpClient)
            .build()
    }

    /**
     * Reading apolloClient here triggers both lazy initializers during construction.
     */
    internal val addLockCloudModule: AddLockCloudModule = CloudServiceClient(apolloClient)

    internal val pelvoVioProxier: PelvoVioProxier = PelvoVioProxierImpl(apolloClient)

    internal val rfidCloudModule: RfidCloudModule = RfidCloudClient(apolloClient)

    /**
     * Creates the request headers.
     * These headers are automatically added to every GraphQL request.
     */
    private fun createRequestHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()

        // The token is sent exactly as given; no scheme prefix is added.
        headers["Authorization"] = configuration.authToken
        headers["appclientid"] = storage.appClientId()
        headers["partnerid"] = PARTNER_ID

        // A null or blank key leaves the x-api-key header out entirely.
        configuration.APIKey
            ?.takeIf { apiKey -> apiKey.isNotBlank() }
            ?.let { apiKey ->
                headers["x-api-key"] = apiKey
            }

        // Only the header names are logged, never their values.
        Logger2.forest.log("Request headers: ${headers.keys}")

        // Returns a read-only copy, so later changes to the working map cannot reach the caller.
        return headers.toMap()
    }

    companion object {
        internal const val WRITE_TIME_OUT = 30L // Seconds
        internal const val CONNECTION_TIME_OUT = 30L
        internal const val READ_TIME_OUT = 30L
        private const val PARTNER_ID = "0000"
    }
}
