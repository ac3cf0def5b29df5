/*
 * Holds one reservation interval: its start, its end, and whether it blocks access for others.
 * Each field may be null.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json
import java.util.Calendar

data class ReservationTimeSpan constructor(

    @field:Json(name = "starts_at") var startsAt: Calendar? = null,

    @field:Json(name = "ends_at") var endsAt: Calendar? = null,

    @field:Json(name = "blocks_access_to_others") var blocksAccess: Boolean? = null
)
