/*
 * Moshi adapter for the fee strategy enum: reading uppercases the string and matches it to a
 * constant's name, and writing emits getQueryString().
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AmenitySpaceReservationFeeStrategyJsonAdapter: JsonApiAdapter<Building.AmenitySpaceReservationFeeStrategy> {

    @FromJson
    override fun fromJson(json: String): Building.AmenitySpaceReservationFeeStrategy {
        // A name with no matching constant makes valueOf throw IllegalArgumentException.
        return Building.AmenitySpaceReservationFeeStrategy.valueOf(json.uppercase())
    }

    @ToJson
    override fun toJson(data: Building.AmenitySpaceReservationFeeStrategy): String {
        return data.getQueryString()
    }
}
