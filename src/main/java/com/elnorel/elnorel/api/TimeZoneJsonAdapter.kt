package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.TimeZone

class TimeZoneJsonAdapter : JsonApiAdapter<TimeZone> {

    @FromJson
    override fun fromJson(json: String): TimeZone {
        // The wire value is an offset such as "+05:00", giving the ID "GMT+05:00".
        return TimeZone.getTimeZone("GMT" + json)
    }

    @ToJson
    override fun toJson(zone: TimeZone): String {
        // Drops the first three characters, so the display name must start with a prefix like
        // "GMT".
        return zone.displayName.substring(3)
    }
}
