/*
 * Moshi adapter that maps reservation status strings to enum constants and writes each constant
 * back as its queryString.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class ReservationStatusJsonAdapter : JsonApiAdapter<ReservationStatus> {
    @FromJson
    override fun fromJson(json: String): ReservationStatus =
        ReservationStatus.valueOf(json.uppercase(Locale.ROOT))

    @ToJson
    override fun toJson(data: ReservationStatus): String = data.queryString

}
