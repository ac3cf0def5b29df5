/*
 * Converts dates to and from JSON strings for Moshi using DateUtils2, parsing incoming text into a
 * Date and writing outgoing dates with isoMillisFormat.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import app.support.DateUtils2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date

class DateJsonAdapter : JsonApiAdapter<Date> {
    @FromJson
    override fun fromJson(json:String): Date {
        return Date(DateUtils2.parseDate(json))
    }

    @ToJson
    override fun toJson(date: Date): String {
        // Any formatting exception is swallowed, and the date is written as the empty string
        // instead.
        try {
            return DateUtils2.isoMillisFormat.format(date)
        } catch (e: Exception) {
        }
        return ""
    }
}
