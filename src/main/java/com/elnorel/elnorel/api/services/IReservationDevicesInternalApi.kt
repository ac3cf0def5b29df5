/*
 * Retrofit suspend endpoints that list, for a unit, the devices tied to the user's own amenity
 * space reservations and the devices tied to other tenants' reservations. Each list has a
 * first-page call keyed by unit id and a second call that follows a next-page link. The companion
 * constants are include values for the first-page calls.
 */
package com.elnorel.elnorel.api.services

import com.elnorel.elnorel.api.model.ApiMeReservationDeviceMap
import com.elnorel.elnorel.api.model.ApiOtherReservationDeviceMap
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Requests for the devices reachable through the user's own reservations
 * and through the reservations created by other tenants.
 */
interface IReservationDevicesInternalApi {

    /**
     * A comma-joined value asks for both related resources in one include.
     */
    companion object {
        const val DEVICE_AND_RESERVATIONS: String = "device,reservations"
        const val DEVICE: String = "device"
    }

    @GET("units/{unit_id}/amenity_spaces/reservations/devices")
    suspend fun getMyReservations(
            @Path("unit_id") unitId: String,
            @Query("include") include: String = ""
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiMeReservationDeviceMap>>

    /**
     * Takes the full next-page link, so no unit id or include is added here.
     */
    @GET
    suspend fun getMyReservationsExtraPage(
            @Url nextPageUrl: String
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiMeReservationDeviceMap>>

    @GET("units/{unit_id}/devices/reservations")
    suspend fun getOtherTenantReservations(@Path("unit_id") unitId: String,
                                           @Query("include") include: String = ""
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiOtherReservationDeviceMap>>

    @GET
    suspend fun getOtherTenantReservationsExtraPage(
            @Url nextPageUrl: String
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiOtherReservationDeviceMap>>
}
