/*
 * Declares a Koin module that wires the app's networking: one shared OkHttp client, a Retrofit
 * instance on the API domain, two Apollo GraphQL clients with separate SQL caches, a
 * GraphQLApolloClient wrapper, helper singletons, and the Retrofit service interfaces. Every
 * definition is a single, so each is built on first lookup and then reused. The module's Retrofit
 * and both Apollo clients pull the same OkHttpClient from the container. Context,
 * DispatcherProvider and DoorLogRepository are looked up with get, so they have to be registered
 * in the same Koin application before those singles are first resolved.
 */
package app.di

import android.content.Context
import app.logging2.DispatcherProvider
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.normalizedCache
import com.apollographql.apollo3.cache.normalized.sql.SqlNormalizedCacheFactory
import com.apollographql.apollo3.network.okHttpClient
import com.elnorel.elnorel.network.graphql.AuthorizationInterceptor
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import com.elnorel.elnorel.network.rest.ApiClientProvider
import com.elnorel.elnorel.network.rest.ApiClientProviderImp
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RefreshTokenAuthenticator
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.network.rest.UrlProvider
import com.elnorel.elnorel.network.rest.UrlProviderImp
import com.squareup.moshi.Moshi
import network2.DoorLogRepository
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import telronor.ServiceHeaderInterceptor
import client.GraphQLClient
import java.util.concurrent.TimeUnit
import com.elnorel.elnorel.data.retrofit_api.AccessPointUnlockApi
import com.elnorel.elnorel.data.retrofit_api.AmenitiesApi
import com.elnorel.elnorel.data.retrofit_api.CallsApi
import com.elnorel.elnorel.data.retrofit_api.CameraApi
import com.elnorel.elnorel.data.retrofit_api.CountryApi
import com.elnorel.elnorel.data.retrofit_api.DoorApi
import com.elnorel.elnorel.data.retrofit_api.ImageApi
import com.elnorel.elnorel.data.retrofit_api.MessagesApi
import com.elnorel.elnorel.data.retrofit_api.PermanentTokenApi
import com.elnorel.elnorel.data.retrofit_api.ReservationApi
import com.elnorel.elnorel.data.retrofit_api.ReservationsApi
import com.elnorel.elnorel.data.retrofit_api.ReviewAppApi
import com.elnorel.elnorel.data.retrofit_api.ThermostatApi
import com.elnorel.elnorel.data.retrofit_api.VehicleApi
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.fullstory.FS

/**
 * Dependencies and APIs are split into two extension functions, and their order does not matter
 * because Koin builds a definition only when it is requested.
 */
val networkModule = module {
    defineDependencies()
    defineApis()
}

/** Builds the shared OkHttp client with 30 second timeouts and logging turned off. */
private fun provideOkHttpClient(): OkHttpClient {
    val client: OkHttpClient.Builder = RetrofitSingleton.getOkHttpClientBuilder()
    // Level NONE keeps the interceptor in the chain but writes nothing, so raising the level is
    // the switch for traffic logs.
    client.addInterceptor(HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    })
    client.connectTimeout(30, TimeUnit.SECONDS)
    client.readTimeout(30, TimeUnit.SECONDS)
    client.writeTimeout(30, TimeUnit.SECONDS)
    return client.build()
}

/**
 * Retrofit's baseUrl rejects a value from DomainManager.getAPIDomain that does not end in a slash
 * by throwing IllegalArgumentException. Responses are parsed with the Moshi returned by
 * RetrofitSingleton.generateMoshi.
 */
private fun provideRetrofit(context: Context, okHttpClient: OkHttpClient): Retrofit {
    val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(DomainManager.getAPIDomain(context))
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
    return builder.build()
}

/**
 * The endpoint is forced non-null with !!, so a null from DomainManager throws
 * NullPointerException when this single is first resolved. The cache file sits in the app's
 * database directory, which getDatabasePath(...).parent yields.
 */
private fun provideInstallerApolloClient(context: Context, client: OkHttpClient): ApolloClient {
    val baseUrl = DomainManager.getInstallerGraphQLEndpoint(context)
    val builder = ApolloClient.Builder()
        .serverUrl(baseUrl!!)
    val cache: SqlNormalizedCacheFactory = SqlNormalizedCacheFactory("doorapp_installer_apollo.db", context.getDatabasePath("doorapp_installer_apollo.db").parent)
    return builder.normalizedCache(cache)
        .okHttpClient(client)
        .build()
}

/**
 * Mirrors the installer builder but uses its own cache file, so the two clients never share
 * normalized records. It also adds ServiceHeaderInterceptor to this client's operations.
 */
private fun provideDenizenApolloClient(context: Context, client: OkHttpClient): ApolloClient {
    val baseUrl = DomainManager.getDenizenGraphQLEndpoint(context)
    val builder = ApolloClient.Builder()
        .serverUrl(baseUrl!!)
    val cache: SqlNormalizedCacheFactory = SqlNormalizedCacheFactory("doorapp_denizen_apollo.db", context.getDatabasePath("doorapp_denizen_apollo.db").parent)
    return builder.normalizedCache(cache)
        .okHttpClient(client)
        .addInterceptor(ServiceHeaderInterceptor())
        .build()
}

//region Dependency injection
private fun Module.defineDependencies() {
    //region ApolloClient

    // The unqualified client is the denizen client
    single<ApolloClient> { getDenizenApolloClient() }

    single<ApolloClient>(
        named("denizen_apollo_client")
    ) { buildDenizenApolloClient() }

    // The installer client is reachable only through this qualifier, and no unqualified lookup
    // returns it.
    single<ApolloClient>(
        named("installer_apollo_client")
    ) { buildInstallerApolloClient() }

    //endregion

    //region GraphQLApolloClient

    single<GraphQLApolloClient> { buildGraphQLApolloClient() }.bind<GraphQLClient>()

    //endregion

    //region okhttp3.OkHttpClient

    single<OkHttpClient> { provideOkHttpClient() }

    //endregion

    //region retrofit2.Retrofit

    single<Retrofit> { provideRetrofit(get<Context>(), get<OkHttpClient>()) }

    //endregion

    single<AuthorizationInterceptor> { createAuthorizationInterceptor() }

    // Like the interceptor above, these helpers are constructed without arguments from the
    // container, so every lookup gets one shared instance.
    single<RefreshTokenAuthenticator> { createRefreshTokenAuthenticator() }

    single<ApiClientProvider> { createApiClientProvider() }

    // This Moshi comes from RetrofitSingleton.createMoshi, while the converters in this file call
    // generateMoshi instead of this single.
    single<Moshi> { createMoshi() }

    single<UrlProvider> { createUrlProvider() }
}
//endregion

private fun Scope.buildDenizenApolloClient(): ApolloClient {
    return provideDenizenApolloClient(get<Context>(), get<OkHttpClient>())
}

private fun Scope.buildInstallerApolloClient(): ApolloClient {
    return provideInstallerApolloClient(get<Context>(), get<OkHttpClient>())
}

/**
 * Delegating to the named definition means get<ApolloClient>() and
 * get<ApolloClient>(named("denizen_apollo_client")) return the same instance rather than two
 * clients.
 */
private fun Scope.getDenizenApolloClient(): ApolloClient {
    return get<ApolloClient>(named("denizen_apollo_client"))
}

/**
 * Takes the denizen client by its qualifier, so the wrapper talks through the same ApolloClient as
 * unqualified lookups. Because of the bind above, asking for GraphQLClient resolves to this one
 * wrapper too.
 */
private fun Scope.buildGraphQLApolloClient(): GraphQLApolloClient {
    return GraphQLApolloClient(
        get<ApolloClient>(named("denizen_apollo_client")),
        get<DispatcherProvider>(),
        get<DoorLogRepository>()
    )
}

private fun Scope.createAuthorizationInterceptor(): AuthorizationInterceptor {
    return AuthorizationInterceptor()
}

private fun Scope.createRefreshTokenAuthenticator(): RefreshTokenAuthenticator {
    return RefreshTokenAuthenticator()
}

private fun Scope.createApiClientProvider(): ApiClientProvider {
    return ApiClientProviderImp()
}

private fun Scope.createUrlProvider(): UrlProvider {
    return UrlProviderImp()
}

private fun Scope.createMoshi(): Moshi {
    return RetrofitSingleton.createMoshi()
}

private fun Module.defineApis() {

	// IVirtualKeyApi and ReservationApi come from RetrofitSingleton's public-API Retrofit.
	// CallsApi, MessagesApi, AmenitiesApi and ReservationsApi come from
	// RetrofitSingleton.getRetrofit rather than from the Retrofit single in this module.
	single {
		RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(CallsApi::class.java)
	}

	single {
		get<Retrofit>().create(CameraApi::class.java)
	}

	// Country lookup uses its own client with short timeouts
	single {
		// Skipping the shared client keeps these 5 second limits away from other calls. A stalled
		// lookup fails after about 5 seconds per phase instead of 30.
		val client = OkHttpClient.Builder().apply { FS.okhttp_addInterceptors(this) }
			.connectTimeout(5, TimeUnit.SECONDS)
			.readTimeout(5, TimeUnit.SECONDS)
			.writeTimeout(5, TimeUnit.SECONDS)
			.build()

		// The base URL is fixed rather than taken from DomainManager, so it is the same in every
		// environment.
		Retrofit.Builder()
			.client(client)
			.baseUrl("https://api.country.is/")
			.addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
			.build()
			.create(CountryApi::class.java)
	}

	single { get<Retrofit>().create(DoorApi::class.java) }

	single { get<Retrofit>().create(ImageApi::class.java) }

	single { RetrofitSingleton.getRetrofit().create(MessagesApi::class.java) }

	single { get<Retrofit>().create(PermanentTokenApi::class.java) }

	single {
		RetrofitSingleton.getRetrofitPublicApi().create(ReservationApi::class.java)
	}

	single {
		// ReviewAppApi also gets its own client but keeps OkHttp's default 10 second timeouts, and
		// its fixed base URL ends in a slash as Retrofit requires.
		val client = OkHttpClient.Builder().apply { FS.okhttp_addInterceptors(this) }.build()
		Retrofit.Builder()
			.client(client)
			.baseUrl("https://review-apps.app.example/api/discovery/v1/review_apps/")
			.addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
			.build()
			.create(ReviewAppApi::class.java)
	}

	single {
		get<Retrofit>().create(AccessPointUnlockApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(AmenitiesApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(ReservationsApi::class.java)
	}

	single {
		get<Retrofit>().create(ThermostatApi::class.java)
	}

	// Like DoorApi, ImageApi, PermanentTokenApi, AccessPointUnlockApi and ThermostatApi, this API
	// is created from the module's Retrofit single, whose base URL is read from DomainManager once
	// when that single is built. A later change of domain is not seen by these services while the
	// container keeps that instance.
	single {
		get<Retrofit>().create(VehicleApi::class.java)
	}
}
