/*
 * Declares Retrofit calls in which every caller passes the full target URL. Only the multipart
 * PATCH suspends, and it returns the parsed DeviceData.
 */
package com.elnorel.elnorel.model.dto

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

interface DeviceRegistrationAPI {

    @POST
    fun register(@Url url: String,
                 @Body wrapper: APIDeviceRegistrationWrapper): Call<ResponseBody>

    @DELETE
    fun remove(@Url url: String): Call<Void>

    @Multipart
    @PATCH
    suspend fun reportDeviceIsActive(@Url url: String, @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Response<DeviceData>

}
