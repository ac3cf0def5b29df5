/*
 * Fetches the current user through the internal Retrofit API and wraps the result in ApiResult.
 */
package com.elnorel.elnorel.data.repositories.user

import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.services.IUserInternalApi
import com.elnorel.elnorel.api.util.handleRetrofitRequest
import com.elnorel.elnorel.domain.model.JsonApiError
import moe.banana.jsonapi2.ObjectDocument
import result.ApiResult

internal class UserRepositoryImpl {

    suspend fun getUserInfo(): ApiResult<User, JsonApiError> {
        // A new service proxy is created from the shared Retrofit instance on every call.
        val authService = RetrofitSingleton.getRetrofit().create(IUserInternalApi::class.java)

        // The second lambda unwraps the JSON:API document into its primary User resource.
        return handleRetrofitRequest({ authService.getUserInfo() }, { document: ObjectDocument<User> -> document.get() })
    }
}
