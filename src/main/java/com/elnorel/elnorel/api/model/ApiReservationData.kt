/*
 * Holds a reservation read from the JSON:API type "reservations". Start date, start time and
 * duration are kept as raw strings, and the amenity space is kept as a link that is looked up in
 * the parsed document when read.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "reservations")
class ApiReservationData(
    @field:Json(name = "starts_at_date") val startsAtDate: String? = null,
    @field:Json(name = "starts_at_time") val startsAtTime: String? = null,
    @field:Json(name = "duration") val duration: String? = null
) : APIResource() {

    /**
     * Holds only the relationship reference. Reading amenitySpaceResource gives null while this is
     * unset.
     */
    @field:Json(name = "amenity_space")
    var amenitySpace: HasOne<ApiAmenitySpace>? = null

    // Resolves the related amenity space from this resource's document
    val amenitySpaceResource: ApiAmenitySpace? get() = amenitySpace?.get(document)
}
