/*
 * Retrofit interface that POSTs an unlock body to a full URL supplied by the caller and returns
 * the raw Response, so callers check the status themselves.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.APUResponse
import com.elnorel.elnorel.model.dto.AccessPointUnlockRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface AccessPointUnlockApi {
    @POST
    suspend fun unlockAccessPoint(
        @Url fullUrl: String,
        @Body body: AccessPointUnlockRequestBody
    ): Response<APUResponse>
}
