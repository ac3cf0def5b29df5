/*
 * Holds a reservation's start and end instants from snake_case JSON keys, plus whether it blocks
 * others; every field may be null.
 */
package com.elnorel.elnorel.model.dto

import java.util.Calendar
import com.squareup.moshi.Json

data class ReservationTimeSpan(
    @field:Json(name = "starts_at") var startsAt: Calendar? = null,
    @field:Json(name = "ends_at") var endsAt: Calendar? = null,
    @field:Json(name = "blocks_access_to_others") var blocksAccess: Boolean? = null
)
