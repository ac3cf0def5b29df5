/*
 * A Moshi adapter that converts key timestamps between strings and GregorianCalendar through
 * DateFormatter. Input shorter than 11 characters is parsed as a plain date and longer input as a
 * date-time. Output always uses the date-time format.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.JsonApiAdapter
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.Logger2
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.util.GregorianCalendar

class KeyDateJsonAdapter : JsonApiAdapter<GregorianCalendar> {

    @FromJson
    override fun fromJson(json: String): GregorianCalendar {
        return try {
            // A 10-character value goes to parseDate, and 11 or more characters go to
            // parseDateTime.
            if (json.length < 11) {
                DateFormatter.parseDate(json)
            } else {
                DateFormatter.parseDateTime(json)
            }
        } catch (e: ParseException) {
            Logger2.log("JSON_API fromJson", "Key Date parse exception. Date:$json")
            // A parse failure is logged and the current time is returned instead of an exception,
            // so a bad value reads as "now".
            GregorianCalendar()
        }
    }

    @ToJson
    override fun toJson(date: GregorianCalendar): String {
        return DateFormatter.formatDateTime(date)
    }
}
