/*
 * Declares the Retrofit GET endpoints for user, device and site-time data. Each returns the raw
 * Response rather than the body, so wrappedResponse can read the status and error body itself.
 */
package com.assaabloy.partner_sdk.internal.network.service

import androidx.annotation.Keep
import network.response.DeviceResponse
import network.response.GetTimeOnSiteResponse
import network.response.UserResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

@Keep
interface CloudService {

    @GET("myinfo")
    suspend fun getMyInfo(): Response<UserResponse>

    @GET("devices/{lockId}")
    suspend fun getDeviceInfo(
        @Path("lockId") lockId: String
    ): Response<DeviceResponse>

    @GET("sites/{siteId}/time")
    suspend fun getTimeOnSite(
        @Path("siteId") siteId: String
    ): Response<GetTimeOnSiteResponse>

}
