package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

/**
 * One weekly opening window of a device, as the device's "time_restrictions" attribute lists
 * them (plain objects, not JSON:API resources): open and close time ("HH:mm", "00:00" to "00:00"
 * for the whole day) on each of the weekdays named ("mon" to "sun").
 */
data class PanelTimeRestriction(
    @field:Json(name = "open_time") val openTime: String? = null,
    @field:Json(name = "close_time") val closeTime: String? = null,
    @field:Json(name = "weekdays") val weekdays: List<String>? = null
)
