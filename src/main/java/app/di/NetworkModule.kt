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
import telronor.ServiceHeaderInterceptorType
import java.util.concurrent.TimeUnit

val networkModule = module {
    defineDependencies()
}

/** Builds the shared OkHttp client with 30 second timeouts and logging turned off. */
private fun provideOkHttpClient(): OkHttpClient {
    // Calls on this builder override timeouts it already has and append interceptors after any
    // already added.
    val client: OkHttpClient.Builder = RetrofitSingleton.getOkHttpClientBuilder()
    client.addInterceptor(HttpLoggingInterceptor().apply {
        // NONE logs nothing. A higher level would log traffic for every client sharing this
        // OkHttpClient.
        level = HttpLoggingInterceptor.Level.NONE
    })
    client.connectTimeout(30, TimeUnit.SECONDS)
    client.readTimeout(30, TimeUnit.SECONDS)
    client.writeTimeout(30, TimeUnit.SECONDS)
    return client.build()
}

/**
 * The base URL is read once, so later domain changes reach only a newly built Retrofit. Retrofit
 * rejects a base URL whose path does not end in "/".
 */
private fun provideRetrofit(context: Context, okHttpClient: OkHttpClient): Retrofit {
    val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(DomainManager.getAPIDomain(context))
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
    return builder.build()
}

private fun provideInstallerApolloClient(context: Context, client: OkHttpClient): ApolloClient {
    val baseUrl = DomainManager.getInstallerGraphQLEndpoint(context)
    val builder = ApolloClient.Builder()
        .l(baseUrl!!)
    // A different cache file from the denizen client.
    val cache: SqlNormalizedCacheFactory = SqlNormalizedCacheFactory(context, "doorapp_installer_apollo.db")
    return builder.normalizedCache(cache)
        .okHttpClient(client)
        .build()
}

private fun provideDenizenApolloClient(context: Context, client: OkHttpClient): ApolloClient {
    // `!!` throws if no endpoint is available. Koin singletons are lazy, so this surfaces on the
    // first lookup, not at startup.
    val baseUrl = DomainManager.getDenizenGraphQLEndpoint(context)
    val builder = ApolloClient.Builder()
        .l(baseUrl!!)
    // Separate file names keep denizen and installer cached records apart.
    val cache: SqlNormalizedCacheFactory = SqlNormalizedCacheFactory(context, "doorapp_denizen_apollo.db")
    return builder.normalizedCache(cache)
        .okHttpClient(client)
        .b(ServiceHeaderInterceptor())
        .build()
}

//region Dependency injection
private fun Module.defineDependencies() {
    //region ApolloClient

    // The unqualified client is the denizen client
    single<ApolloClient> { getDenizenApolloClient() }

    // Named so the unqualified binding can resolve to this same instance; both names then share
    // one client and one cache database instead of two clients opening the same file.
    single<ApolloClient>(
        named("denizen_apollo_client")
    ) { buildDenizenApolloClient() }

    single<ApolloClient>(
        named("installer_apollo_client")
    ) { buildInstallerApolloClient() }

    //endregion

    //region GraphQLApolloClient

    single<GraphQLApolloClient> { buildGraphQLApolloClient() }.bind<ServiceHeaderInterceptorType>()

    //endregion

    //region okhttp3.OkHttpClient

    single<OkHttpClient> { provideOkHttpClient() }

    //endregion

    //region retrofit2.Retrofit

    single<Retrofit> { provideRetrofit(get<Context>(), get<OkHttpClient>()) }

    //endregion

    single<AuthorizationInterceptor> { createAuthorizationInterceptor() }

    single<RefreshTokenAuthenticator> { createRefreshTokenAuthenticator() }

    single<ApiClientProvider> { createApiClientProvider() }

    single<Moshi> { createMoshi() }

    single<UrlProvider> { createUrlProvider() }
}
//endregion

private fun Scope.buildDenizenApolloClient(): ApolloClient {
    // Both Apollo clients and Retrofit share the one OkHttpClient singleton.
    return provideDenizenApolloClient(get<Context>(), get<OkHttpClient>())
}

private fun Scope.buildInstallerApolloClient(): ApolloClient {
    return provideInstallerApolloClient(get<Context>(), get<OkHttpClient>())
}

/**
 * Delegates to the named singleton rather than building a client, so it never calls
 * provideDenizenApolloClient a second time.
 */
private fun Scope.getDenizenApolloClient(): ApolloClient {
    return get<ApolloClient>(named("denizen_apollo_client"))
}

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
