/*
 * Nullable start and end dates kept as raw strings, bound to the JSON:API type "reservable_times"
 * and read through Moshi.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "reservable_times")
class ApiAmenityReservationPeriod(
        @field:Json(name = "start_date") val startDate: String? = null,
        @field:Json(name = "end_date") val endDate: String? = null
) : APIResource()
