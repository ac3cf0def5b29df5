/*
 * Moshi adapter that reads a Calendar from a date string and writes it back in short form. Strings
 * under 11 characters go to parseShortDate and longer ones to parseDate. A parse failure is logged
 * and the current time is returned.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.Logger2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.util.Calendar

class ShortDateJsonAdapter {
    @FromJson
    fun fromJson(calendarStr: String): Calendar {
        var cal = Calendar.getInstance()

        try {
            cal = if (calendarStr.length < 11) {
                DateFormatter.parseShortDate(calendarStr)
            } else {
                DateFormatter.parseDate(calendarStr)
            }
        } catch (e: ParseException) {
            Logger2.error("JSON_API fromJson",
                    "Short Date Key parse exception. Date:" + calendarStr)
        }

        return cal
    }

    @ToJson
    fun toJson(input: Calendar): String {
        return DateFormatter.formatShortDate(input)
    }

}
