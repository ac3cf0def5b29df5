/*
 * Serializes a TimeZone as a fixed GMT offset string and builds a zone back from that string. Both
 * methods are exposed to Moshi and also implement JsonApiAdapter.
 */
package com.elnorel.elnorel.network.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.TimeZone

class TimeZoneJsonAdapter: JsonApiAdapter<TimeZone> {

    @ToJson
    override fun toJson(zone: TimeZone): String {
        // The zone's current offset from GMT, such as "+05:00", the form fromJson reads.
        val offsetMinutes = zone.getOffset(System.currentTimeMillis()) / 60000
        // Example: an offset of -90 minutes gives the sign "-", then "01" and "30", so the result
        // is "-01:30".
        val sign = if (offsetMinutes < 0) "-" else "+"
        val absMinutes = Math.abs(offsetMinutes)
        return sign + (absMinutes / 60).toString().padStart(2, '0') + ":" +
            (absMinutes % 60).toString().padStart(2, '0')
    }
    @FromJson
    override fun fromJson(json: String): TimeZone {
       // Only the offset survives a round trip: "+05:00" becomes the custom zone "GMT+05:00",
       // which has no daylight-saving rules.
       return TimeZone.getTimeZone("GMT" + json)
    }
}
