/*
 * Lets Moshi convert between JSON strings and Calendar values. On input, the string length decides
 * between date-only and date-time parsing. On output, the date-time formatter is always used.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.Logger2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.util.Calendar

/**
 * JSON converter for Calendar objects
 */
class CalendarJsonAdapter : JsonApiAdapter<Calendar> {
    @FromJson
    override fun fromJson(json: String): Calendar {
        // Starts from the current time, so a string that fails to parse is logged and turned into
        // "now" instead of throwing.
        var calToSet = Calendar.getInstance()
        try {
            // a date without time
            calToSet = if (json.length < 11) {
                // A 10-character date-only string takes this branch.
                DateFormatter.parseDate(json)
            } else {
                // if 11 chars or longer setup datetime parser
                DateFormatter.parseDateTime(json)
            }
        } catch (pe: ParseException) {
            // Only ParseException is caught here, so any other exception from the formatter
            // propagates to Moshi.
            Logger2.log("JSON_API fromJson", "Calendar parse exception. Calendar:$json")
        }
        return calToSet
    }

    @ToJson
    override fun toJson(data: Calendar): String {

        // Uses the date-time formatter whichever parser read the value, so a value that arrived
        // date-only goes out through the date-time format.
        return DateFormatter.formatDateTime(data)
    }
}
