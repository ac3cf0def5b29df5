/*
 * Moshi adapter between GregorianCalendar and string that uses the same 10-character rule as
 * CalendarJsonAdapter. Any Throwable while parsing returns a fallback of the current time.
 */
package com.elnorel.elnorel.network.rest

import app.support.DateTimeUtils
import app.support.Logger2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Calendar
import java.util.GregorianCalendar

class KeyDateJsonAdapter : JsonApiAdapter<GregorianCalendar> {
    @FromJson
    override fun fromJson(json: String): GregorianCalendar {
        // Created up front and returned as the fallback, holding the time at which fromJson was
        // called.
        val date = GregorianCalendar()

        return try {
            if (json.length < 11) {
                DateTimeUtils.instance.parseDate(json)
            } else {
                val calendar: Calendar = DateTimeUtils.instance.parseDateTime(json)
                // The cast throws ClassCastException if parseDateTime returns another Calendar
                // subclass, and the Throwable catch turns that into the fallback as well.
                calendar as GregorianCalendar
            }
        } catch (ex: Throwable) {
            Logger2.info("JSON_API fromJson", "Key Date parse exception. Date:${json}")
            date
        }
    }

    @ToJson
    override fun toJson(date: GregorianCalendar): String {
        return DateTimeUtils.instance.formatIsoDateTime(date)
    }
}
