/*
 * Converts the fee strategy enum to and from JSON strings for Moshi.
 */
package com.elnorel.elnorel.network.rest

import com.elnorel.elnorel.model.dto.Building
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class AmenitySpaceReservationFeeStrategyJsonAdapter : JsonApiAdapter<Building.AmenitySpaceReservationFeeStrategy> {
    @FromJson
    override fun fromJson(json: String): Building.AmenitySpaceReservationFeeStrategy {
        // The input is upper-cased with Locale.ROOT so that a lowercase value matches the constant
        // name; valueOf throws IllegalArgumentException for any string that names no constant.
        return Building.AmenitySpaceReservationFeeStrategy.valueOf(json.uppercase(Locale.ROOT))
    }

    @ToJson
    override fun toJson(data: Building.AmenitySpaceReservationFeeStrategy): String {
        return data.queryString
    }
}
