package com.elnorel.elnorel.network.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.TimeZone

class TimeZoneJsonAdapter: JsonApiAdapter<TimeZone> {

    @ToJson
    override fun toJson(zone: TimeZone): String {
        return zone.displayName.substring(3)
    }
    @FromJson
    override fun fromJson(json: String): TimeZone {
       // JSON holds only the offset suffix: "-05:00" becomes "GMT-05:00". Unparseable ids give
       // GMT.
       return TimeZone.getTimeZone("GMT" + json)
    }
}
