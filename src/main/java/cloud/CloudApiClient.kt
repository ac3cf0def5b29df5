/*
 * Builds a Retrofit CloudService on an OkHttp client that carries FullStory, retry, auth-header
 * and basic logging interceptors. Every layer is lazy: the first read of cloudService creates
 * retrofit, which in turn creates okHttpClient, and later reads reuse them. The token and API key
 * come in as functions, not fixed strings, and are handed to the auth interceptor as they are.
 */
package cloud

import com.assaabloy.partner_sdk.internal.network.service.CloudService
import com.fullstory.FS
import converter.asConverterFactory
import http.AuthHeaderInterceptor
import http.RetryInterceptor
import logging.Logger2 as AppLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import kotlinx.serialization.json.Json
import java.time.Duration

internal class CloudApiClient(
    private val baseUrl: String,
    private val apiKey: () -> String,
    private val authToken: () -> String,
    private val retryCount: Int,
    private val retryDelay: Long,
    private val timeoutSeconds: Long,
    private val sdkVersion: String
) {
    /**
     * Unknown keys in responses are skipped, so extra server fields do not make decoding fail.
     */
    private val json = Json {
        prettyPrint = false
        ignoreUnknownKeys = true
    }

    /**
     * Interceptors are added in a fixed order, and OkHttp runs them in that order; the one
     * timeoutSeconds value applies to connect, read and write alike.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .also { FS.okhttp_addInterceptors(it) }
            .addInterceptor(RetryInterceptor(retryCount, retryDelay))
            .addInterceptor(AuthHeaderInterceptor(authToken, apiKey, sdkVersion))
            .connectTimeout(Duration.ofSeconds(timeoutSeconds))
            .readTimeout(Duration.ofSeconds(timeoutSeconds))
            .writeTimeout(Duration.ofSeconds(timeoutSeconds))
            .addInterceptor(HttpLoggingInterceptor { logOkHttpMessage(it) }.apply { level = HttpLoggingInterceptor.Level.BASIC })
            .build()
    }

    private fun logOkHttpMessage(message: String) {
        AppLog.tag("okhttp.OkHttpClient").debug(message)
    }

    /**
     * Paths declared in CloudService resolve against baseUrl, and request and response bodies go
     * through the JSON converter built from the settings above.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    val cloudService by lazy {
        retrofit.create(CloudService::class.java)
    }
}
