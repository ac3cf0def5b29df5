package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.graphql.AuthorizationInterceptor
import com.elnorel.elnorel.network.rest.RefreshTokenAuthenticator
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Filled from Koin (the network module's interceptor and refresh authenticator), as
 * network.rest's base is, on first use of either field.
 */
abstract class RetrofitSingletonBase : KoinComponent {

    val authorizationInterceptor: AuthorizationInterceptor by inject()

    val refreshTokenAuthenticator: RefreshTokenAuthenticator by inject()
}
