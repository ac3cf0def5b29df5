/*
 * Converts between TimeZone and an offset string. Reading prefixes "GMT" to the text, and writing
 * formats the zone's offset at the current instant, so a zone with daylight saving writes
 * different text at different times of year.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.TimeZone

class TimeZoneJsonAdapter : JsonApiAdapter<TimeZone> {

    @FromJson
    override fun fromJson(json: String): TimeZone {
        // For example, "+05:00" becomes GMT+05:00, and TimeZone.getTimeZone falls back to GMT for
        // text it cannot parse.
        return TimeZone.getTimeZone("GMT" + json)
    }

    @ToJson
    override fun toJson(zone: TimeZone): String {
        // Writes the zone's current offset from GMT in the same form, such as "+05:00".
        val offsetMinutes = zone.getOffset(System.currentTimeMillis()) / 60000
        val sign = if (offsetMinutes < 0) "-" else "+"
        // For example, -330 minutes gives sign "-", 330 / 60 = 5 and 330 % 60 = 30, so the output
        // is "-05:30".
        val absMinutes = Math.abs(offsetMinutes)
        return sign + (absMinutes / 60).toString().padStart(2, '0') + ":" +
            (absMinutes % 60).toString().padStart(2, '0')
    }
}
