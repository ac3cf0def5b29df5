/*
 * Models when a credential may be used: Always, Temporary between two instants, or Recurring on
 * chosen weekdays between two times of day. The internal constructor fills the times, rule and
 * weekdays, by type, from either an iCalendar text or a 'KEY=value;KEY=value' string plus a
 * recurrence string. addToJsonObject and getAccessTimeString write this data back out. The
 * companion turns a schedule into start/end seconds and an entry-code access type.
 */
package com.tallevo.model.supporting.credentials.schedule

import android.text.TextUtils

import androidx.core.util.Pair

import biweekly.Biweekly
import biweekly.property.RecurrenceRule
import biweekly.util.DayOfWeek

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.time.ZoneId
import java.util.EnumSet
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

class AccessSchedule : AbstractSchedule {
    var type: ScheduleType = ScheduleType.Always

    override var startDateTime: DateTime? = null

    override var endDateTime: DateTime? = null

    var recurrenceRule: RecurrenceRule? = null

    override var recurrenceDays: Set<DayOfWeek>? = null

    constructor()

    internal constructor(
        accessType: String,
        accessTime: String?,
        recurrence: String?,
        schedule: String?
    ) {
        val type = ScheduleType.valueOf(accessType)
        // Assigned before any parsing, because parseAccessTimeString picks its format from this
        // field.
        this.type = type
        if (type == ScheduleType.Always || type == ScheduleType.Unknown) {
            return
        }
        if (type == ScheduleType.Recurring) {
            // With no iCalendar text, the times come from accessTime in its STARTSEC/ENDSEC form
            // and the rule from the recurrence string.
            if (schedule == null) {
                if (accessTime != null) {
                    parseAccessTimeString(accessTime)
                }
                this.recurrenceRule = Rule.parseRRuleFromString(recurrence)
                this.recurrenceDays = getRecurrenceDays(this.recurrenceRule)
                return
            }
            // Only the first calendar and its first event are read, with times resolved against
            // the calendar's own timezone data; accessTime is ignored on this path.
            val calendar = Biweekly.parse(schedule).first()
            val events = calendar.events
            // A calendar with no events leaves every field but type null.
            if (events.isNotEmpty()) {
                val event = events[0]
                val tz = calendar.timezoneInfo
                this.startDateTime = getDateTime(event.dateStart, tz)
                this.endDateTime = getDateTime(event.dateEnd, tz)
                this.recurrenceRule = event.recurrenceRule
                this.recurrenceDays = getRecurrenceDays(this.recurrenceRule)
            }
        } else if (type == ScheduleType.Temporary) {
            if (accessTime != null) {
                parseAccessTimeString(accessTime)
            }
        }
    }

    /**
     * Keeps only the weekday of each BYDAY entry, dropping any ordinal such as the 2 in 2MO; the
     * EnumSet removes duplicates. A null rule or a rule without BYDAY gives an empty set.
     */
    private fun getRecurrenceDays(rrule: RecurrenceRule?): Set<DayOfWeek> {
        val days = rrule?.value?.getByDay()
        return if (days == null || days.isEmpty()) {
            emptySet()
        } else {
            val transformed = EnumSet.noneOf(DayOfWeek::class.java)
            for (byDay in days) {
                transformed.add(byDay.day)
            }
            transformed
        }
    }

    /**
     * Produces 'DTSTART=<ISO start>;DTEND=<ISO end>', with milliseconds and offset, which is the
     * form the Temporary branch of parseAccessTimeString reads back.
     */
    private fun createAccessTimeString(start: DateTime, end: DateTime) = String.format(
        FORMAT_ACCESS_TIME,
        TEMPORARY_START,
        ISODateTimeFormat.dateTime().print(start),
        TEMPORARY_END,
        ISODateTimeFormat.dateTime().print(end)
    )

    private fun parseAccessTimeString(accessTime: String) {
        if (TextUtils.isEmpty(accessTime)) {
            return
        }
        var startIndex = 0
        var endIndex = 0
        val formatter = ISODateTimeFormat.dateTimeParser().withZoneUTC()
        if (type == ScheduleType.Recurring) {
            // Example: with 'STARTSEC=3600;ENDSEC=7200' the start key ends at 9 and ';' is at 13,
            // giving '3600'. The end value then begins at 13 + 1 + 7 = 21, giving '7200'. The end
            // key is skipped by its length, not searched for, so it must directly follow the ';'.
            // Seconds are added to today's midnight in the default zone, so only the time of day
            // matters.
            startIndex = accessTime.indexOf(RECURRING_START)
            endIndex = accessTime.indexOf(';')
            if (startIndex > -1) {
                startIndex += RECURRING_START.length
                var stripped = accessTime.substring(startIndex, endIndex)
                startDateTime = DateTime.now().withTimeAtStartOfDay().plusSeconds(stripped.toInt())

                // skip the separator and the end key
                startIndex = endIndex + 1 + RECURRING_END.length
                endIndex = accessTime.length
                stripped = accessTime.substring(startIndex, endIndex)
                endDateTime = DateTime.now().withTimeAtStartOfDay().plusSeconds(stripped.toInt())
            }

        } else {
            // The parser's UTC setting makes both results UTC-zoned, whatever offset the text
            // carries.
            startIndex = accessTime.indexOf(TEMPORARY_START)
            endIndex = accessTime.indexOf(';')
            if (startIndex > -1) {
                startIndex += TEMPORARY_START.length
                var stripped = accessTime.substring(startIndex, endIndex)
                startDateTime = formatter.parseDateTime(stripped)

                // skip the separator and the end key
                startIndex = endIndex + 1 + TEMPORARY_END.length
                endIndex = accessTime.length
                stripped = accessTime.substring(startIndex, endIndex)
                endDateTime = formatter.parseDateTime(stripped)
            }
        }
    }

    /**
     * Recurring writes the full iCalendar text built in the device's default zone. Temporary
     * writes accessTimes only when both ends are set. Other types write only accessType.
     */
    fun addToJsonObject(jsonObject: JsonObject) {
        jsonObject.add(ACCESS_TYPE, JsonPrimitive(type.value))
        if (type == ScheduleType.Recurring) {
            val tz = DateTimeZone.getDefault()
            jsonObject.add(SCHEDULE, JsonPrimitive(getRFC5545String(tz)))
        } else if (type == ScheduleType.Temporary) {
            if (startDateTime != null && endDateTime != null) {
                val accessTimeStr = createAccessTimeString(this.startDateTime!!, this.endDateTime!!)
                jsonObject.add(ACCESS_TIMES, JsonPrimitive(accessTimeStr))
            }
        }
    }

    /**
     * Always uses the Temporary format, whatever the type.
     */
    internal fun getAccessTimeString(): String? {
        if (this.startDateTime == null || this.endDateTime == null) {
            return null
        }
        return createAccessTimeString(this.startDateTime!!, this.endDateTime!!)
    }

    override fun toString(): String =
        "Schedule{type=$type, startDateTime=$startDateTime, endDateTime=$endDateTime, " +
                "recurrenceDays=$recurrenceDays, rrule=$recurrenceRule}"

    companion object {
        val ALWAYS = AccessSchedule()

        const val TAG = "AccessSchedule"

        const val ACCESS_TYPE = "accessType"
        const val SCHEDULE = "schedule"
        const val ACCESS_TIMES = "accessTimes"
        const val TEMPORARY_START = "DTSTART="
        const val TEMPORARY_END = "DTEND="
        const val RECURRING_START = "STARTSEC="
        const val RECURRING_END = "ENDSEC="

        const val FORMAT_ACCESS_TIME = "%s%s;%s%s"


        /**
         * Computes access times in seconds.
         *
         * @param schedule The schedule to compute from
         * @param lockTimezone The timezone of the lock. If no timezone specified, will default to the current timezone.
         *
         * @return A start time and end time in seconds as a Pair.
         */
        internal fun computeCredentialTimes(
            schedule: AccessSchedule,
            lockTimezone: ZoneId? = ZoneId.of(DateTimeZone.getDefault().id)
        ): Pair<Long, Long> {
            // Always, and any type other than Temporary or Recurring, gives (0, 0).
            if (schedule.type == ScheduleType.Always) {
                return Pair.create(java.lang.Long.valueOf(0), java.lang.Long.valueOf(0))
            }

            // Whole Unix seconds, with milliseconds truncated; withZone leaves the instant
            // unchanged.
            return if (schedule.type == ScheduleType.Temporary) {
                Pair.create(
                    java.lang.Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(schedule.startDateTime!!.withZone(DateTimeZone.UTC).millis)),
                    java.lang.Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(schedule.endDateTime!!.withZone(DateTimeZone.UTC).millis))
                )
            } else if (schedule.type == ScheduleType.Recurring) {
                // Seconds since midnight in the lock's zone; for example, a start of 08:30 there
                // gives 30600. A null lockTimezone makes forID fall back to the default zone.
                val timeZone = DateTimeZone.forID(lockTimezone?.id)
                Pair.create(
                    java.lang.Long.valueOf(schedule.startDateTime!!.withZone(timeZone).secondOfDay.toLong()),
                    java.lang.Long.valueOf(schedule.endDateTime!!.withZone(timeZone).secondOfDay.toLong())
                )
            } else {
                Pair.create(java.lang.Long.valueOf(0), java.lang.Long.valueOf(0))
            }
        }

        /**
         * Computes the entry code access type for a schedule.
         *
         * @param schedule The schedule to compute from
         * @return int of the entry code access type
         */
        internal fun computeEntryCodeAccessType(schedule: AccessSchedule): Int {
            return when {
                schedule.type == ScheduleType.Always -> 0x80
                schedule.type == ScheduleType.Temporary -> 0x81
                schedule.type == ScheduleType.Recurring -> {
                    // Sets bit n for each weekday whose DayOfWeek ordinal is n, so ordinals 1 and
                    // 3 give 0b1010 = 10. With seven weekdays the mask stays within 0x7F, below
                    // the Always and Temporary codes. Null or empty days give 0.
                    var i = 0
                    schedule.recurrenceDays?.forEach { dayOfWeek ->
                        i = i or (1 shl dayOfWeek.ordinal)
                    }
                    i
                }
                else -> 0
            }
        }
    }

}
