/*
 * Maps a JSON:API resource of type reservable_times to a period whose optional start and end dates
 * stay unparsed strings.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "reservable_times")
class ApiAmenityReservationPeriod(
        @Json(name = "start_date")
        val startDate: String? = null,
        @Json(name = "end_date")
        val endDate: String? = null

) : APIResource()
