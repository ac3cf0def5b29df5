/*
 * Retrofit interface that fetches a unit's amenity spaces as a JSON:API array document, with open
 * hours embedded through the fixed include query.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ApiAmenitySpace
import moe.banana.jsonapi2.ArrayDocument
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface AmenitiesApi {
    @GET("units/{unit_id}/amenity_spaces?include=open_hours")
    suspend fun fetchAmenitySpaceList(
        @Path("unit_id") unitId: String): Response<ArrayDocument<ApiAmenitySpace>>
}
