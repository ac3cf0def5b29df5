/*
 * Retrofit service with two calls: one posts a device registration body, and the other fetches a
 * mobile key for a device id placed into the URL path.
 */
package com.elnorel.elnorel.integration.salto.data

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface APIElsaNix {

    /********* Salto **********/
    @POST("v1.1/me/devices")
    fun registerDevice(@Body body: ElsaNixRegisterDeviceBody): Call<ElsaNixRegisterDeviceResponse>

    @GET("v1.1/me/devices/{device_id}/mkey")
    fun getMobileKey(
        @Path(value = "device_id") deviceId: String
    ): Call<ElsaNixMkey>

}
