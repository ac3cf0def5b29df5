/*
 * Maps a JSON:API resource of type reservations: start date, start time and duration arrive as
 * nullable strings, and the amenity space arrives as a relationship link.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "reservations")
class ApiReservationData(
    @field:Json(name = "starts_at_date")
    val startsAtDate: String? = null,

    @field:Json(name = "starts_at_time")
    val startsAtTime: String? = null,

    @field:Json(name = "duration")
    val duration: String? = null
) : APIResource() {

    /**
     * Holds only the link; the amenity space itself comes from the getter below.
     */
    @field:Json(name = "amenity_space")
    var amenitySpace: HasOne<ApiAmenitySpace>? = null

    // Resolves the linked amenity space against this resource's document
    @get:JvmName("getAmenitySpace")
    val amenitySpaceResolved: ApiAmenitySpace?
        get() = amenitySpace?.get(document)
}
