/*
 * Time window for a JSON:API "time_restrictions" resource: opening and closing times kept as raw
 * strings, plus the weekday names they cover, each null when absent.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "time_restrictions")
data class AmenityTimeRestriction(
        @field:Json(name = "open_time") val openTime: String? = null,
        @field:Json(name = "close_time") val closeTime: String? = null,
        @field:Json(name = "weekdays") val weekdays: List<String>? = null
) : APIResource()
