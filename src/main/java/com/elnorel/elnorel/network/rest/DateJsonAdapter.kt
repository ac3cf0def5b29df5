/*
 * Moshi adapter between Date and string; it reads through DateUtils2.parseDate into a Date and
 * writes with isoMillisFormat.
 */
package com.elnorel.elnorel.network.rest

import app.support.DateUtils2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date

class DateJsonAdapter : JsonApiAdapter<Date> {
    @FromJson
    override fun fromJson(json: String): Date {
        return Date(DateUtils2.parseDate(json))
    }

    @ToJson
    override fun toJson(date: Date): String {
        // Any exception thrown while formatting produces an empty string instead of propagating.
        return try {
            DateUtils2.isoMillisFormat.format(date)
        } catch (ignored: Exception) {
            ""
        }
    }
}
