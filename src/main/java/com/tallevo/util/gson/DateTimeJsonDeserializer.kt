/*
 * Turns a JSON element into a Joda DateTime by parsing its string form as ISO 8601, and returns
 * null when Gson passes no element.
 */
package com.tallevo.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

class DateTimeJsonDeserializer : JsonDeserializer<DateTime?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DateTime? {
        if (json == null) {
            return null
        }
        // withZoneUTC reads text without an offset as UTC and puts every result in the UTC zone.
        return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(json.getAsString())
    }
}
