/*
 * Each call returns a Retrofit Response, so an HTTP error status comes back as an unsuccessful
 * Response to check rather than as an exception. Paths starting with a slash resolve from the host
 * root under /mobile/v3; the others resolve relative to the base URL.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ApiAmenityReservableTimes
import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import com.elnorel.elnorel.model.dto.ApiAmenityReservationPeriod
import com.elnorel.elnorel.model.dto.ApiReservationData
import com.elnorel.elnorel.model.dto.Door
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

/** A unit's amenity reservations: reading, paging, updating and creating them, and their door activity. */
interface ReservationsApi {
    /**
     * Retrofit still sends the empty include default as an empty parameter; only null would drop
     * it.
     */
    @GET("units/{unitId}/amenity_spaces/reservations/{reservation_id}")
    suspend fun getSingleReservation(
        @Path("unitId") unitId: String,
        @Path("reservation_id") reservationId: String,
        @Query("include") include: String = "",
    ): Response<ObjectDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Takes a complete address, so the base URL and path templates play no part.
     */
    @GET
    suspend fun getNextPageReservationsList(
        @Url nextPageUrl: String,
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Filters the unit's door releases to one keychain with a JSON:API filter parameter.
     */
    @GET("/mobile/v3/units/{unitId}/door_releases")
    suspend fun getReservationActivity(
        @Path("unitId") unitId: String,
        @Query("filter[keychain_id]") keychainId: String,
        @Query("include") include: String = "",
    ): Response<ArrayDocument<@JvmSuppressWildcards Door>>

    /**
     * The answer is parsed as PatchApiAmenityReservation, not the ApiAmenityReservation sent.
     */
    @PATCH("units/{unitId}/amenity_spaces/reservations/{id}")
    suspend fun updateReservationSettings(
        @Path("unitId") unitId: String,
        @Path("id") id: String,
        @Body reservation: @JvmSuppressWildcards ApiAmenityReservation,
    ): Response<ObjectDocument<@JvmSuppressWildcards PatchApiAmenityReservation>>

    /**
     * A POST that reads data: the reservable times are asked for with a period in the body.
     */
    @POST("/mobile/v3/units/{unitId}/amenity_spaces/{amenitySpaceId}/reservable_times")
    suspend fun getReservableTimes(
        @Path("unitId") unitId: String,
        @Path("amenitySpaceId") amenitySpaceId: String,
        @Body period: @JvmSuppressWildcards ApiAmenityReservationPeriod,
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservableTimes>>

    @POST("/mobile/v3/units/{unitId}/amenity_spaces/reservations")
    suspend fun createAmenitySpaceReservation(
        @Path("unitId") unitId: String,
        @Body apiReservationData: ApiReservationData,
    ): Response<ObjectDocument<@JvmSuppressWildcards ApiAmenityReservation>>

    /**
     * Retrofit rejects a null unitId at call time; a null status or page size is simply left out,
     * unlike the empty defaults.
     */
    @GET("units/{unit_id}/amenity_spaces/reservations?")
    suspend fun getReservationsList(
        @Path("unit_id") unitId: String?,
        @Query("q[status_eq]") status: String? = "",
        @Query("page[size]") pageSize: String? = "",
        @Query("include") include: String = "",
    ): Response<ArrayDocument<@JvmSuppressWildcards ApiAmenityReservation>>
}
