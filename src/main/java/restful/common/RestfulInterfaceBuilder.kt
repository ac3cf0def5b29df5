/*
 * Builds the HTTP stack for the cloud REST endpoints and exposes Retrofit-generated service
 * modules. One lazily built OkHttp client adds auth, version, session-expiry and logging
 * interceptors, a Retrofit instance wraps it with the endpoint base URL and two converters, and
 * each module is created from that Retrofit. Header values are recomputed from the configuration
 * and storage on every request, so a refreshed token is picked up without rebuilding the client.
 */
package restful.common

import dq.UnitLockService
import accessibility.AccessibilityManager
import accessibility.AccessibilityManagerImpl
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.NetworkConfiguration
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.ResponseInterceptor
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.VersionRequestInterceptor
import com.fullstory.FS
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.modules.proxy.RestfulProxyCloudModule
import restful.modules.rfid.RestfulRFIDCloudModule
import restful.services.proxy.RestfulUnitLockProxier
import retrofit2.Retrofit
import storage.Storage
import java.time.Duration

class RestfulInterfaceBuilder(
    private val configuration: NetworkConfiguration,
    private val storage: Storage
) {
    companion object {
        /**
         * Timeout values are in seconds; they are passed through Duration.ofSeconds.
         */
        const val CONNECTION_TIME_OUT = 30L
        const val READ_TIME_OUT = 30L
        const val WRITE_TIME_OUT = 30L
    }

    /**
     * With explicitNulls off, null properties are left out when encoding and missing fields decode
     * as null; ignoreUnknownKeys lets the server add fields without breaking decoding.
     */
    private val json = Json {
        explicitNulls = false
        ignoreUnknownKeys = true
    }

    private val accessibilityManager: AccessibilityManager = AccessibilityManagerImpl()

    /**
     * OkHttp runs application interceptors in the order they are added, so the auth headers are in
     * place before the logging interceptor, added last, prints the request.
     */
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        FS.okhttp_addInterceptors(builder)
        // The lambda calls createRequestHeaders for each request instead of capturing a fixed map.
        val client = builder.addInterceptor(
            AuthRestfulInterceptor(
                requestHeaders = {
                    createRequestHeaders()
                },
                accessibilityManager = accessibilityManager
            )
        )
            .addInterceptor(VersionRequestInterceptor(sdkVersion = configuration.sdkVersion))
            .addInterceptor(ResponseInterceptor(
                onSessionExpired = {
                    configuration.onTokenInvalid(configuration.authToken)
                }
            ))
            .connectTimeout(Duration.ofSeconds(CONNECTION_TIME_OUT))
            .readTimeout(Duration.ofSeconds(READ_TIME_OUT))
            .writeTimeout(Duration.ofSeconds(WRITE_TIME_OUT))
            .addInterceptor(
                HttpLoggingInterceptor().also {
                    // BODY logs headers and full bodies of both requests and responses.
                    it.level = HttpLoggingInterceptor.Level.BODY
                    // Keep credentials out of the HTTP log
                    it.redactHeader("Authorization")
                    it.redactHeader("x-api-key")
                }
            )
            .build()
        client
    }

    /**
     * Retrofit asks converter factories in registration order, so EnvelopedListConverter gets the
     * first chance at each type and the JSON converter handles whatever it declines.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(configuration.endpointURL)
            .client(okHttpClient)
            .addConverterFactory(EnvelopedListConverter())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    internal val addLockCloudModule: RestfulAddLockCloudModule by lazy {
        retrofit.create(RestfulAddLockCloudModule::class.java)
    }

    private val proxyCloudModule: RestfulProxyCloudModule by lazy {
        retrofit.create(RestfulProxyCloudModule::class.java)
    }

    /**
     * Although this property is eager, reading proxyCloudModule here triggers the lazy Retrofit
     * and OkHttp builds during construction, so the configuration's endpoint and interceptors are
     * fixed at that point.
     */
    internal val pelvoVioProxier: UnitLockService = RestfulUnitLockProxier(proxyCloudModule)

    internal val rfidCloudModule: RestfulRFIDCloudModule by lazy {
        retrofit.create(RestfulRFIDCloudModule::class.java)
    }

    private fun createRequestHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()
            .also { requestHeaders ->
                requestHeaders["Authorization"] = configuration.authToken
                requestHeaders["appclientid"] = storage.getAppClientId()

                // partnerid and x-api-key are only sent when present and non-empty; an empty
                // string is treated the same as null.
                configuration.partnerId?.takeIf { it.isNotEmpty() }?.let { id ->
                    requestHeaders["partnerid"] = id
                }

                configuration.APIKey?.takeIf { it.isNotEmpty() }?.let { key ->
                    requestHeaders["x-api-key"] = key
                }
            }
        // Only header names are logged; values carry credentials
        Logger2.log("Request headers: ${headers.keys}")
        // Returns a read-only copy so the interceptor cannot mutate the map built here.
        return headers.toMap()
    }
}
