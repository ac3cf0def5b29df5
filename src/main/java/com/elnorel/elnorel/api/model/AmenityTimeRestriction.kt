/*
 * JSON:API time_restrictions resource holding open and close times as raw strings plus a list of
 * weekday strings, all read-only and nullable.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "time_restrictions")
data class AmenityTimeRestriction(

    @Json(name = "open_time")
    val openTime: String? = null,

    @Json(name = "close_time")
    val closeTime: String? = null,

    @Json(name = "weekdays")
    val weekdays: List<String>? = null

) : APIResource()
