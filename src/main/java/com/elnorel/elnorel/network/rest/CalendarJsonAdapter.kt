/*
 * Moshi adapter between Calendar and string that picks date-only or date-time parsing by the
 * string's length and writes ISO date-time.
 */
package com.elnorel.elnorel.network.rest

import app.support.DateTimeUtils
import app.support.Logger2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.util.Calendar

class CalendarJsonAdapter : JsonApiAdapter<Calendar> {
    @FromJson
    override fun fromJson(json: String): Calendar {
        var date = Calendar.getInstance()

        try {
            // A value of 10 characters or fewer goes to parseDate, and one of 11 or more goes to
            // parseDateTime.
            date = if (json.length < 11) {
                DateTimeUtils.instance.parseDate(json)
            } else {
                DateTimeUtils.instance.parseDateTime(json)
            }
        } catch (ex: ParseException) {
            Logger2.info("JSON_API fromJson", "Calendar parse exception. Calendar:${json}")
        }

        return date
    }

    @ToJson
    override fun toJson(data: Calendar): String {
        return DateTimeUtils.instance.formatIsoDateTime(data)
    }
}
