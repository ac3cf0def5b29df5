package com.elnorel.elnorel.model.dto

import java.util.Calendar
import com.squareup.moshi.Json as JsonName

/**
 * Every field defaults to null, so a span can be built with no arguments.
 */
data class ReservationTimeSpan(
    @field:JsonName(name = "starts_at") var startsAt: Calendar? = null,
    @field:JsonName(name = "ends_at") var endsAt: Calendar? = null,
    @field:JsonName(name = "blocks_access_to_others") var blocksAccess: Boolean? = null
)
