/*
 * Converts JSON date strings to and from Calendar for Moshi. A string shorter than 11 characters,
 * such as a 10-character date, goes to parseDate, and longer ones go to parseDateTime. A parse
 * failure is logged and rethrown as JsonDataException, and writing always uses formatDate
 * whichever parser read the value.
 */
package com.elnorel.elnorel.network.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import app.support.DateTimeUtils
import app.support.Logger2
import java.util.Calendar

class ShortDateJsonAdapter {
    @FromJson
    fun fromJson(json: String): Calendar {
        var calendar = Calendar.getInstance()
        try {
            calendar = if (json.length < 11) DateTimeUtils.parseDate(json) else DateTimeUtils.parseDateTime(json)
        } catch (throwable: Throwable) {
            Logger2.error("JSON_API fromJson", "Short Date Key parse exception. Date:$json")
            throw JsonDataException("Short Date Key parse exception. Date:$json", throwable)
        }

        return calendar
    }

    @ToJson
    fun toJson(date: Calendar): String {
        return DateTimeUtils.formatDate(date)
    }
}
