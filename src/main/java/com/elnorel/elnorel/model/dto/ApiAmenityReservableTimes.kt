/*
 * Start and end times of a JSON:API "reservable_times" resource, kept as unparsed strings and null
 * when missing; the class extends jsonapi2's Resource directly.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type = "reservable_times")
class ApiAmenityReservableTimes(
    @field:Json(name = "starts_at")
    var startsAt: String? = null,

    @field:Json(name = "ends_at")
    var endsAt: String? = null
) : Resource()
