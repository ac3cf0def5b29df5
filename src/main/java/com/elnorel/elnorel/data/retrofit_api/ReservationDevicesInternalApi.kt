/*
 * Retrofit interface that reads a unit's device reservations in two views, the user's own and
 * other tenants'. Each view has a first-page call taking include and an extra-page call taking a
 * full URL. The two views use different routes and map types, and all four calls return the raw
 * Response.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ApiMeReservationDeviceMap
import com.elnorel.elnorel.model.dto.ApiOtherReservationDeviceMap
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ReservationDevicesInternalApi {
    @GET("units/{unit_id}/amenity_spaces/reservations/devices")
    suspend fun getMyReservations(
        @Path("unit_id") unitId: String,
        @Query("include") include: String
    ): Response<ArrayDocument<ApiMeReservationDeviceMap>>

    @GET("units/{unit_id}/devices/reservations")
    suspend fun getOtherTenantReservations(
        @Path("unit_id") unitId: String,
        @Query("include") include: String
    ): Response<ArrayDocument<ApiOtherReservationDeviceMap>>

    /**
     * Later pages are fetched by URL, so they carry whatever include that URL already holds.
     */
    @GET
    suspend fun getMyReservationsExtraPage(
        @Url url: String
    ): Response<ArrayDocument<ApiMeReservationDeviceMap>>

    @GET
    suspend fun getOtherTenantReservationsExtraPage(
        @Url url: String
    ): Response<ArrayDocument<ApiOtherReservationDeviceMap>>
}
