package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json as JsonField
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "reservations")
class ApiReservationData(
    @field:JsonField(name = "starts_at_date")
    val startsAtDate: String? = null,

    @field:JsonField(name = "starts_at_time")
    val startsAtTime: String? = null,

    @field:JsonField(name = "duration")
    val duration: String? = null
) : APIResource() {

    /**
     * Holds only the relationship link. The linked object comes from amenitySpaceResolved, which
     * returns null when no link is set.
     */
    @field:JsonField(name = "amenity_space")
    var amenitySpace: HasOne<ApiAmenitySpace>? = null

    // Resolves the linked amenity space against this resource's document
    @get:JvmName("getAmenitySpace")
    val amenitySpaceResolved: ApiAmenitySpace?
        get() = amenitySpace?.get(document)
}
