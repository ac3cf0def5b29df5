/*
 * Moshi adapter converting reservation statuses between enum constants and JSON strings.
 */
package com.elnorel.elnorel.network.rest

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

@StabilityInferred(parameters = 1)
class ReservationStatusJsonAdapter : JsonApiAdapter<ReservationStatus> {

    @FromJson
    override fun fromJson(json: String): ReservationStatus {
        // Upper-casing makes the match case-insensitive; a string with no matching constant throws
        // IllegalArgumentException.
        return ReservationStatus.valueOf(json.uppercase())
    }

    @ToJson
    override fun toJson(data: ReservationStatus): String {
        // Writes queryString, which need not match the name fromJson accepts.
        return data.queryString
    }
}
