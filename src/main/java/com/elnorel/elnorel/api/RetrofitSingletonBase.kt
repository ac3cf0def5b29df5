package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.graphql.AuthorizationInterceptor
import javax.inject.Inject

/**
 * Filled by Dagger from RetrofitSingleton's init; reading either field earlier throws.
 */
abstract class RetrofitSingletonBase {

    @Inject
    lateinit var authorizationInterceptor: AuthorizationInterceptor

    @Inject
    lateinit var refreshTokenAuthenticator: RefreshTokenAuthenticator
}
