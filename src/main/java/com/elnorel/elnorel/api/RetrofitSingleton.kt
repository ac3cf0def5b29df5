/*
 * Builds and caches the app's Retrofit clients and one shared Moshi instance, and holds the
 * current OAuth token in memory. Each getter calls generateRetrofit on first use. That call picks
 * a JSON:API or plain Moshi converter and, if no token is held, loads the saved one from default
 * shared preferences. It then attaches an OkHttp client limited to TLS 1.2 and three ECDHE AES-GCM
 * suites, with the Koin-injected interceptor and authenticator. LegacyClientAuthenticator
 * refreshes the token on an auth challenge, saves it back, re-registers the FCM token and retries
 * the request with the new header. clearRetrofit drops the cached clients and the token, so the
 * next getter rebuilds them.
 */
package com.elnorel.elnorel.api

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.elnorel.elnorel.api.model.AccessPoints
import com.elnorel.elnorel.api.model.AmenityTimeRestriction
import com.elnorel.elnorel.api.model.ApiAmenityPayments
import com.elnorel.elnorel.api.model.ApiAmenityReservation
import com.elnorel.elnorel.api.model.ApiAmenitySpace
import com.elnorel.elnorel.api.model.ApiOtherReservationDeviceMap
import com.elnorel.elnorel.api.model.CloudKeyzController
import com.elnorel.elnorel.api.model.DeviceData
import com.elnorel.elnorel.model.dto.PatchApiAmenityReservation
import com.elnorel.elnorel.api.util.SerializeNulls
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.core.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.moshi.Moshi
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyLocker
import com.elnorel.elnorel.model.dto.Keypad
import com.elnorel.elnorel.model.dto.OAuthAPI
import com.elnorel.elnorel.model.dto.OAuthRefreshBody
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.Unknown
import moe.banana.jsonapi2.JsonApiConverterFactory
import okhttp3.Authenticator
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitSingleton: RetrofitSingletonBase() {
    private const val ME_ENDPOINT = "/mobile/v3/me"
    private const val TAG = "RetrofitSingleton"

    /**
     * Built once by generateMoshi and reused by every converter and by token (de)serialization.
     */
    private var moshi: Moshi? = null
    /**
     * Plain-Moshi client for the default API domain, cached by getRetrofitNotJsonApi.
     */
    private var retrofit: Retrofit? = null
    /**
     * JSON:API client cached by getRetrofit.
     */
    private var retrofitJsonApi: Retrofit? = null
    /**
     * JSON:API client for the public API domain, cached by getRetrofitPublicApi.
     */
    private var retrofitJsonPublicApi: Retrofit? = null
    /**
     * Read by generateAuthenticatedRequest and the authenticator, filled from preferences in
     * generateRetrofit when null, and replaced after a successful refresh.
     */
    private var mToken: OAuthResult? = null

    /**
     * Copies the request and, when a token is held, sets Authorization to the token type with its
     * first letter uppercased, a space, then the access token. For example, type "bearer" and
     * token "abc" give "Bearer abc". With no token the copy carries no new header.
     */
    private fun generateAuthenticatedRequest(request: Request): Request {
        val newRequestBuilder: Request.Builder = request
                .newBuilder()
                .method(request.method, request.body)
        val token = mToken
        if (token != null) {
            newRequestBuilder.header("Authorization",
                    token.token_type.replaceFirstChar { it.uppercase() } + " " + token.access_token)
        }
        return newRequestBuilder.build()
    }

    /**
     * A server that offers neither TLS 1.2 nor one of these three suites fails the handshake for
     * every client built here.
     */
    private fun getConnectionSpec(): ConnectionSpec =
            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384)
                    .build()

    /**
     * Counts the response plus each priorResponse behind it. A first challenge gives 1, and a
     * challenge on a request already retried once gives 2, which the authenticator uses to stop
     * after one retry.
     */
    private fun responseCount(response: Response?): Int {
        var result = 1
        var tempResponse = response
        // The also step assigns the prior response before the null test, so each pass walks one
        // link back.
        while ((tempResponse?.priorResponse)?.also { tempResponse = it } != null) {
            result++
        }
        return result
    }

    /**
     * The Moshi instance is kept. Because mToken becomes null, the next generateRetrofit reloads
     * the token if "access_token" is still in preferences.
     */
    fun clearRetrofit() {
        retrofitJsonApi = null
        retrofit = null
        retrofitJsonPublicApi = null
        mToken = null
        AccountTypePreferences.clear()
        Logger2.log("RetrofitSingleton/clearRetrofit")
    }

    /**
     * Registers each JSON:API resource class with the jsonapi2 factory, then adds the custom type
     * adapters. The field-name factory goes last, so every adapter before it is asked first.
     */
    fun createMoshi(): Moshi {
        val jsonApiAdapterFactory =
                moe.banana.jsonapi2.ResourceAdapterFactory.builder()
                        .add(Address::class.java)
                        .add(Building::class.java)
                        .add(Zone::class.java)
                        .add(com.elnorel.elnorel.api.Unit::class.java)
                        .add(Tenant::class.java)
                        .add(User::class.java)
                        .add(KeyChain::class.java)
                        .add(Key::class.java)
                        .add(Panel::class.java)
                        .add(Keypad::class.java)
                        .add(Device::class.java)
                        .add(Elevators::class.java)
                        .add(KeyLocker::class.java)
                        .add(RemoteLock::class.java)
                        .add(Call::class.java)
                        .add(Door::class.java)
                        .add(ApiAmenitySpace::class.java)
                        .add(ApiAmenityReservation::class.java)
                        .add(PatchApiAmenityReservation::class.java)
                        .add(ApiOtherReservationDeviceMap::class.java)
                        .add(AccessPoints::class.java)
                        .add(CloudKeyzController::class.java)
                        .add(AmenityTimeRestriction::class.java)
                        .add(DeviceData::class.java)
                        .add(Unknown::class.java)
                        .add(ApiAmenityPayments::class.java)
                        .build()
        return Moshi.Builder()
                        .add(jsonApiAdapterFactory)
                        .add(SerializeNulls.factory)
                        .add(TimeZoneJsonAdapter())
                        .add(CallLogJsonAdapter())
                        .add(CallDisplayStatusLogJsonAdapter())
                        .add(KeyDateJsonAdapter())
                        .add(CalendarJsonAdapter())
                        .add(ShortDateJsonAdapter())
                        .add(DateJsonAdapter())
                        .add(ReservationStatusJsonAdapter())
                        .add(AmenitySpaceReservationFeeStrategyJsonAdapter())
                        // The plain Kotlin models, under their fields' wire names.
                        .addLast(com.elnorel.elnorel.network.rest.FieldNameJsonAdapterFactory)
                        .build()
    }

    /**
     * Returns the cached instance, building it on first call; createMoshi itself builds a new one
     * on every call.
     */
    fun generateMoshi(): Moshi {
        moshi?.let { return it }

        val result = createMoshi()
        moshi = result
        return result
    }

    /**
     * Builds a new client on every call with no caching of its own. baseUrl falls back to
     * DomainManager's API domain.
     */
    internal fun generateRetrofit(context: Context,
                                  baseUrl: String? = null,
                                  isJsonApi: Boolean = false,
                                  clearMode: Boolean = false): Retrofit {

        Logger2.log("RetrofitSingleton/generateRetrofit:")

        val okHttpBuilder = getOkHttpClientBuilder(true)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl ?: DomainManager.getAPIDomain(context))
        if (isJsonApi) {
            retrofitBuilder.addConverterFactory(JsonApiConverterFactory.create(generateMoshi()))
        } else {
            retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(generateMoshi()))
        }

        // The token is loaded before the client is returned, so the first request already carries
        // the header. A missing or empty value leaves mToken null, and a parse IOException is
        // logged and also leaves it null.
        if (mToken == null) {
            val tokenRaw = preferences.getString("access_token", "")
            if (!TextUtils.isEmpty(tokenRaw)) {
                try {
                    mToken = generateMoshi().adapter(OAuthResult::class.java).fromJson(tokenRaw)
                } catch (e: IOException) {
                    Logger2.error("RetrofitSingleton/generateRetrofit:",
                            "Cannot parse token: ", e)
                }
            }
        }
        return retrofitBuilder
                .client(okHttpBuilder.build())
                .build()
    }

    /**
     * Each client from here gets the same connection spec, the injected interceptor and the
     * injected refresh authenticator. addTimeouts sets one-minute connect, read and write
     * timeouts; otherwise OkHttp's defaults stay.
     */
    fun getOkHttpClientBuilder(addTimeouts: Boolean = true): OkHttpClient.Builder {

        Logger2.log("RetrofitSingleton/getOkHttpClientBuilder:")

        val builder = OkHttpClient.Builder()
        builder.connectionSpecs(Collections.singletonList(getConnectionSpec()))
        builder.addInterceptor(authorizationInterceptor)
        builder.authenticator(refreshTokenAuthenticator)
        if (addTimeouts) {
            builder.connectTimeout(1L,
                    TimeUnit.MINUTES)
            builder.readTimeout(1L,
                    TimeUnit.MINUTES)
            builder.writeTimeout(1L,
                    TimeUnit.MINUTES)
        }
        return builder

    }

    /**
     * Builds and caches the JSON:API client. context and baseUrl only count on the first call;
     * later calls return the cached client whatever they pass.
     */
    @JvmOverloads
    fun getRetrofit(context: Context = ElnoRelApplication.getInstance().applicationContext,
                    baseUrl: String? = null): Retrofit {
        if (retrofitJsonApi == null) {
            retrofitJsonApi = generateRetrofit(
                    context,
                    baseUrl,
                    true)
        }

        return retrofitJsonApi!!
    }

    @JvmOverloads
    fun getRetrofitNotJsonApi(context: Context =
                                      ElnoRelApplication.getInstance().applicationContext,
                              baseUrl: String? = null): Retrofit {
        // Same caching as getRetrofit but with the plain Moshi converter, so baseUrl again only
        // counts on the first call.
        if (retrofit == null) {
            retrofit = generateRetrofit(
                    context,
                    baseUrl,
                    false)
        }
        return retrofit!!
    }

    /**
     * @param context Context of application
     */
    @JvmOverloads
    fun getRetrofitPublicApi(context: Context =
                                     ElnoRelApplication.getInstance().applicationContext): Retrofit {
        // Always uses DomainManager's public API domain; there is no baseUrl parameter.
        if (retrofitJsonPublicApi == null) {
            retrofitJsonPublicApi = generateRetrofit(
                    context,
                    DomainManager.getPublicAPIDomain(context),
                    true)
        }
        return retrofitJsonPublicApi!!
    }

    /**
     * Not cached: each call builds a fresh client, with the same one-minute timeouts as the cached
     * ones.
     */
    fun getRetrofitWithLongTimeoutNotJsonApi(context: Context, isJsonApi: Boolean = false) =
            generateRetrofit(context, baseUrl = null, isJsonApi = isJsonApi, clearMode = true)

    /**
     * OkHttp calls authenticate on an auth challenge. It refreshes the token synchronously through
     * a separate Retrofit client and returns the original request with the new header, or null to
     * give up and let the challenge response reach the caller.
     */
    class LegacyClientAuthenticator(private val baseUrl: String? = null,
                                    private val context: Context =
                                            ElnoRelApplication.getInstance().applicationContext)
        : Authenticator {

        override fun authenticate(route: Route?, response: Response): Request? {

            // With no token held there is no refresh token to send, so it gives up at once.
            val currentToken = mToken
            if (currentToken == null) {
                Logger2.error("RetrofitSingleton/authenticator:",
                        "Refresh token is empty")
                return null
            }

            // Retry limit for recursive authenticate() calls
            val api = responseCount(response)
            if (api >= 2) {
                return null
            }

            // Built with OkHttp's default timeouts. The refresh call targets the account API
            // domain plus "/oauth/token", sending the held refresh token and the stored account
            // type.
            val oAuthRetrofit = Retrofit.Builder()
                    .client(getOkHttpClientBuilder(false).build())
                    .baseUrl(baseUrl ?: DomainManager.getAPIDomain(context))
                    .addConverterFactory(MoshiConverterFactory.create(generateMoshi()))
                    .build()
            val accountType: AccountType = AppAccountPreferences.getAccountType(context)
            val refreshToken = oAuthRetrofit.create(OAuthAPI::class.java)
                    .refresh(DomainManager.getAccountApi(context) +
                            "/oauth/token",
                            OAuthRefreshBody(currentToken.refresh_token, accountType))


            val nextResponse: OAuthResult?
            try {
                // execute blocks the thread handling the challenge until the refresh call returns.
                val result = refreshToken.execute()

                Logger2.log("RetrofitSingleton/authenticator:",
                        "Refreshing the token, code: ", result.code())

                // Only a 200 with a body replaces the token. It is held in memory and saved as
                // JSON under "access_token", so generateRetrofit can reload it after
                // clearRetrofit.
                if (result.code() == HttpURLConnection.HTTP_OK && result.body() != null) {

                    nextResponse = result.body()
                    mToken = nextResponse

                    PreferenceManager.getDefaultSharedPreferences(ElnoRelApplication
                                    .getInstance().applicationContext)
                            .edit()
                            .putString("access_token", generateMoshi()
                                    .adapter(OAuthResult::class.java)
                                    .toJson(nextResponse))
                            .apply()

                    Logger2.log("RetrofitSingleton/authenticator:",
                            "Token successfully refreshed")

                    // Runs asynchronously. On success it saves the FCM token under
                    // "register_token_on_server" with commit on a new thread and registers it, and
                    // the retried request is returned without waiting.
                    FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Logger2.warn(TAG, "FCM getInstanceId failed", task.exception)
                        } else {
                            val token = task.result?.token
                            if (token != null) {
                                thread {
                                    PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
                                            .edit()
                                            .putString("register_token_on_server", token)
                                            .commit()
                                    Logger2.log(TAG, "Register device on auth token expired.")
                                    BmxFirebaseMessagingService.registerToken(
                                            context.applicationContext,
                                            token)
                                }
                            }
                        }
                    }
                    return generateAuthenticatedRequest(response.request)
                } else if (result.code() == 422) {
                    return generateAuthenticatedRequest(response.request)
                } else {
                    // Any other code, including 401, falls through to null, so the challenge
                    // response is returned unchanged.
                    if (result.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Logger2.log("RetrofitSingleton/authenticator:",
                                "Error Code: " + result.code())
                    }
                }
            } catch (e: IOException) {
                // A network failure during refresh also ends in null.
                Logger2.log("RetrofitSingleton/authenticator:",
                        "Token cannot be refreshed", e)
            }
            return null
        }
    }
}
