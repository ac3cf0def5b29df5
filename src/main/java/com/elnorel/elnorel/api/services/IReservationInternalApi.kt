/*
 * Retrofit suspend endpoints for a unit's amenity space reservations: listing and paging them,
 * reading one, patching its settings, creating one, asking which times a space can be booked, and
 * reading door releases filtered by keychain. Paths that start with a slash resolve from the host
 * root rather than from the base URL path. The other paths are appended to the base URL.
 */
package com.elnorel.elnorel.api.services

import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.model.ApiAmenityReservableTimes
import com.elnorel.elnorel.api.model.ApiAmenityReservation
import com.elnorel.elnorel.api.model.ApiAmenityReservationPeriod
import com.elnorel.elnorel.api.model.ApiReservationData
import com.elnorel.elnorel.model.dto.PatchApiAmenityReservation
import moe.banana.jsonapi2.ArrayDocument
import moe.banana.jsonapi2.ObjectDocument
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Requests around amenity space reservations.
 */
interface IReservationInternalApi {

    @GET("units/{unitId}/amenity_spaces/reservations/{reservation_id}")
    suspend fun getSingleReservation(
            @Path("unitId") unitId: String,
            @Path("reservation_id") reservationId: String,
            @Query("include") include: String = ""
    ): Response<ObjectDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Follows a full next-page link of the reservation list.
     */
    @GET
    suspend fun getNextPageReservationsList(
            @Url nextPageUrl: String
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Because the path is absolute, any path part of the base URL is ignored. The keychain filter
     * is always sent.
     */
    @GET("/mobile/v3/units/{unitId}/door_releases")
    suspend fun getReservationActivity(
            @Path("unitId") unitId: String,
            @Query("filter[keychain_id]") keychainId: String,
            @Query("include") include: String = "",
    ): Response<ArrayDocument<@JvmSuppressWildcards Door>>

    /**
     * Edit reservation properties
     *
     * @param unitId [String] part of url
     * @param id [String] reservation id
     * @param reservation [ApiAmenityReservation] fields to patch
     * @return [Response]
     *
     */
    @PATCH("units/{unitId}/amenity_spaces/reservations/{id}")
    suspend fun updateReservationSettings(
            @Path("unitId") unitId: String,
            @Path("id") id: String,
            @Body reservation: @JvmSuppressWildcards ApiAmenityReservation
    ): Response<ObjectDocument<@JvmSuppressWildcards PatchApiAmenityReservation>>

    /**
     * This POST reads data: the period in the body selects the window whose reservable times come
     * back.
     */
    @POST("/mobile/v3/units/{unitId}/amenity_spaces/{amenitySpaceId}/reservable_times")
    suspend fun getReservableTimes(
            @Path("unitId") unitId: String,
            @Path("amenitySpaceId") amenitySpaceId: String,
            @Body apiReservationPeriod: @JvmSuppressWildcards ApiAmenityReservationPeriod
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservableTimes>>

    @POST("/mobile/v3/units/{unitId}/amenity_spaces/reservations")
    suspend fun createAmenitySpaceReservation(
        @Path("unitId") unitId: String,
        @Body apiReservationData: ApiReservationData
    ): Response<ObjectDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Retrofit leaves out a query whose value is null, so a null status or page size drops that
     * filter, while the empty defaults are sent with no value. A null unit_id makes Retrofit throw
     * when it builds the request.
     */
    @GET("units/{unit_id}/amenity_spaces/reservations?")
    suspend fun getReservationsList(
        @Path("unit_id") unit_id: String?,
        @Query("q[status_eq]") status: String? = "",
        @Query("page[size]") page_size: String? = "",
        @Query("include") include: String = ""
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservation>>
}
