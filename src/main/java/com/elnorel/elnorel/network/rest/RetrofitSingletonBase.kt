/*
 * Supplies RetrofitSingleton with the token-refresh authenticator and authorization interceptor,
 * each resolved from Koin lazily on first access.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.network.graphql.AuthorizationInterceptor
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class RetrofitSingletonBase : KoinComponent {

    val refreshTokenAuthenticator: RefreshTokenAuthenticator by inject()
    val authorizationInterceptor: AuthorizationInterceptor by inject()
}
