/*
 * Builds and caches the app's Retrofit instances: a JSON:API one for the main API domain, a
 * plain-JSON one, and a JSON:API one for the public API domain. Each is created on first request
 * and reused until cleared. All three come from generateRetrofit, which pairs a client from
 * getOkHttpClientBuilder with a converter over the one shared Moshi from generateMoshi.
 * clearRetrofit and resetRetrofitInstance null the caches so the next getter builds afresh, while
 * the other factories here return uncached instances.
 */
package com.elnorel.elnorel.network.rest

import android.content.Context
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.model.dto.AccessPoints
import com.elnorel.elnorel.model.dto.AmenityTimeRestriction
import com.elnorel.elnorel.model.dto.ApiAmenityPayments
import com.elnorel.elnorel.model.dto.ApiAmenityReservableTimes
import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import com.elnorel.elnorel.model.dto.ApiAmenitySpace
import com.elnorel.elnorel.model.dto.ApiOtherReservationDeviceMap
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallState
import com.elnorel.elnorel.model.dto.CloudKeyzController
import com.elnorel.elnorel.model.dto.Device
import com.elnorel.elnorel.model.dto.DeviceData
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.model.dto.KeyLocker
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.model.dto.PatchApiAmenityReservation
import com.elnorel.elnorel.api.RemoteLock
import com.fullstory.FS
import com.squareup.moshi.Moshi
import moe.banana.jsonapi2.JsonApiConverterFactory
import moe.banana.jsonapi2.ResourceAdapterFactory
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Collections
import java.util.concurrent.TimeUnit
import logging3.AppLogger

object RetrofitSingleton : RetrofitSingletonBase() {
    private const val TAG = "RetrofitSingleton"

    /**
     * Built once by generateMoshi and shared by every converter made here; neither clear method
     * resets it.
     */
    private var moshi: Moshi? = null

    private var retrofit: Retrofit? = null
    private var retrofitJsonPublicApi: Retrofit? = null
    private var retrofitJsonApi: Retrofit? = null
    /**
     * Holds only the client generateRetrofit built most recently, since each Retrofit built there
     * gets its own client; it is the only one clearRetrofit cancels and evicts.
     */
    private var okHttpClient: OkHttpClient? = null

    @JvmOverloads
    fun getRetrofit(
        context: Context = ElnoRelApplication.getInstance().applicationContext,
        baseUrl: String? = null
    ): Retrofit {
        if (retrofitJsonApi == null) {
            retrofitJsonApi = generateRetrofit(context, baseUrl, true, false)
        }

        return retrofitJsonApi!!
    }

    /**
     * Same caching rule as getRetrofit, but with MoshiConverterFactory, so bodies are plain JSON
     * rather than JSON:API documents.
     */
    @JvmOverloads
    fun getRetrofitNotJsonApi(
        context: Context = ElnoRelApplication.getInstance().applicationContext,
        baseUrl: String? = null
    ): Retrofit {
        if (retrofit == null) {
            retrofit = generateRetrofit(context, baseUrl, false, false)
        }

        return retrofit!!
    }

    /**
     * The public domain is looked up only when the instance is first built; later calls reuse it
     * even if DomainManager would now return another domain.
     */
    @JvmOverloads
    fun getRetrofitPublicApi(context: Context = ElnoRelApplication.getInstance().applicationContext): Retrofit {
        if (retrofitJsonPublicApi == null) {
            retrofitJsonPublicApi = generateRetrofit(
                context,
                DomainManager.getPublicAPIDomain(context),
                true,
                false
            )
        }
        return retrofitJsonPublicApi!!
    }

    // TLS 1.2 only, limited to a fixed set of cipher suites.
    @Suppress("deprecation")
    private fun getConnectionSpec(): ConnectionSpec {
        return ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            )
            .build()
    }

    /**
     * Full teardown: cancels queued and running calls on the last-built client, drops its pooled
     * connections, forgets all three cached instances and resets the AppAccountPreferences cache,
     * while the shared Moshi stays.
     */
    fun clearRetrofit() {
        okHttpClient?.dispatcher?.cancelAll()
        okHttpClient?.connectionPool?.evictAll()
        okHttpClient = null
        retrofitJsonApi = null
        retrofit = null
        retrofitJsonPublicApi = null
        AppAccountPreferences.resetCache()
        AppLogger.getInstance().log("RetrofitSingleton/clearRetrofit")
    }

    /**
     * Builds a new Moshi on each call, whereas generateMoshi keeps one. The factory below
     * registers the classes that can be read and written as JSON:API resources.
     */
    fun createMoshi(): Moshi {
        val resourceAdapterFactory = ResourceAdapterFactory.builder()
            .add(com.elnorel.elnorel.model.dto.Address::class.java)
            .add(com.elnorel.elnorel.model.dto.Building::class.java)
            .add(com.elnorel.elnorel.model.dto.Zone::class.java)
            .add(com.elnorel.elnorel.model.dto.Unit::class.java)
            .add(com.elnorel.elnorel.model.dto.Tenant::class.java)
            .add(com.elnorel.elnorel.model.dto.User::class.java)
            .add(KeyChain::class.java)
            .add(Key::class.java)
            .add(Panel::class.java)
            .add(com.elnorel.elnorel.model.dto.Keypad::class.java)
            .add(Device::class.java)
            .add(com.elnorel.elnorel.model.dto.Elevators::class.java)
            .add(KeyLocker::class.java)
            .add(RemoteLock::class.java)
            .add(Call::class.java)
            .add(CallState::class.java)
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
            .add(ApiAmenityReservableTimes::class.java)
            .build()

        // Moshi tries adapters in the order added, then its built-in ones, then those added with
        // addLast. SerializeNulls.factory uses moshi.nextAdapter, so it only wraps an adapter
        // found after its own position.
        return Moshi.Builder()
            .add(AmenitySpaceReservationFeeStrategyJsonAdapter())
            .add(APUErrorCauseAdapter())
            .add(CalendarJsonAdapter())
            .add(CallDisplayStatusLogJsonAdapter())
            .add(CallLogJsonAdapter())
            .add(DateJsonAdapter())
            .add(resourceAdapterFactory)
            .add(KeyDateJsonAdapter())
            .add(LocalTimeAdapter())
            .add(ReleaseMethodAdapter())
            .add(ReservationStatusJsonAdapter())
            .add(SerializeNulls.factory)
            .add(ShortDateJsonAdapter())
            .add(TimeZoneJsonAdapter())
            .add(TemperatureUnitJsonAdapter())
            .add(ThermostatModeAdapter())
            .add(ThermostatFanModeAdapter())
            .add(ThermostatHoldTypeAdapter())
            .add(VisitorTypeAdapter())
            // The models are Kotlin classes: Moshi reads them through kotlin-reflect, under their fields' wire names.
            .addLast(FieldNameJsonAdapterFactory)
            .build()
    }

    fun generateMoshi(): Moshi {
        if (moshi != null) {
            return moshi!!
        }

        return createMoshi().also {
            moshi = it
        }
    }

    /**
     * Each call builds a new OkHttp client with the one-minute timeouts of
     * getOkHttpClientBuilder(true) and stores it in okHttpClient. useJsonApi chooses
     * JsonApiConverterFactory or MoshiConverterFactory, both over the shared Moshi.
     */
    internal fun generateRetrofit(
        context: Context,
        baseUrl: String? = null,
        useJsonApi: Boolean = false,
        longTimeout: Boolean = false
    ): Retrofit {
        val okHttpClientBuilder = getOkHttpClientBuilder(true)

        // Retrofit rejects a base URL whose path does not end in '/', so a malformed domain fails
        // here with IllegalArgumentException.
        val retrofitBuilder = Retrofit.Builder().baseUrl(baseUrl ?: DomainManager.getAPIDomain(context))
        if (useJsonApi) {
            retrofitBuilder.addConverterFactory(JsonApiConverterFactory.create(generateMoshi()))
        } else {
            retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(generateMoshi()))
        }

        okHttpClient = okHttpClientBuilder.build()
        return retrofitBuilder.client(okHttpClient!!).build()
    }

    /**
     * Returns the builder unbuilt so callers can add more before build(). Interceptors run in the
     * order added: the FS ones, the platform header, then the injected authorization interceptor.
     */
    fun getOkHttpClientBuilder(useLongTimeout: Boolean = true): OkHttpClient.Builder {
        val okHttpClientBuilder = OkHttpClient.Builder()

        FS.okhttp_addInterceptors(okHttpClientBuilder)

        okHttpClientBuilder.connectionSpecs(Collections.singletonList(getConnectionSpec()))

        // addHeader appends, so a request that already carries X-Client-Platform sends both
        // values.
        okHttpClientBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
                chain.request().newBuilder()
                    .addHeader("X-Client-Platform", "mobile")
                    .build()
            )
        })

        okHttpClientBuilder.addInterceptor(authorizationInterceptor)
        // OkHttp calls the authenticator on a 401 response, and refreshTokenAuthenticator either
        // returns a request to retry or null to give up.
        okHttpClientBuilder.authenticator(refreshTokenAuthenticator)

        // With false, OkHttp's default timeouts apply.
        if (useLongTimeout) {
            val unit = TimeUnit.MINUTES
            okHttpClientBuilder.connectTimeout(1L, unit)
            okHttpClientBuilder.readTimeout(1L, unit)
            okHttpClientBuilder.writeTimeout(1L, unit)
        }

        return okHttpClientBuilder
    }

    /**
     * Builds a new, uncached client on each call. specialAuthToken goes out verbatim as
     * Authorization, without the injected interceptor, the refresh authenticator or the
     * X-Client-Platform header, with 30-second timeouts and plain Moshi JSON.
     */
    fun getRetrofitWithDeprecatedAuthHeader(baseUrl: String, specialAuthToken: String): Retrofit {
        val okHttpClientBuilder = OkHttpClient.Builder()

        FS.okhttp_addInterceptors(okHttpClientBuilder)

        okHttpClientBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", specialAuthToken)
                    .build()
            )
        }).connectionSpecs(Collections.singletonList(getConnectionSpec())).connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
            .addConverterFactory(MoshiConverterFactory.create(generateMoshi()))
            .build()
    }

    /**
     * Uncached: each call builds a new Retrofit on the main API domain and replaces okHttpClient,
     * and useJsonApi = true selects the JSON:API converter.
     */
    fun getRetrofitWithLongTimeoutNotJsonApi(context: Context, useJsonApi: Boolean = false) =
        generateRetrofit(context, useJsonApi = useJsonApi, longTimeout = true)

    /**
     * Lighter than clearRetrofit: forgets only the three cached instances, leaving running calls,
     * pooled connections, okHttpClient and the account preferences cache as they are.
     */
    fun resetRetrofitInstance() {
        retrofitJsonApi = null
        retrofit = null
        retrofitJsonPublicApi = null
    }
}
