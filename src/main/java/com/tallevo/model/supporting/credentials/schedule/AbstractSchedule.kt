/*
 * Base for weekly schedules that turns start, end and weekday fields into iCalendar text with the
 * biweekly library and helps read such text back. getRFC5545String builds one event with a weekly
 * RRULE and writes a whole calendar. extractRRuleFromRFC5545String pulls just the RRULE line out
 * of that text. getDateTime turns a parsed DTSTART or DTEND into a Joda DateTime with a chosen
 * zone.
 */
package com.tallevo.model.supporting.credentials.schedule

import biweekly.ICalVersion
import biweekly.ICalendar
import biweekly.component.VEvent
import biweekly.io.TimezoneAssignment
import biweekly.io.TimezoneInfo
import biweekly.io.text.ICalWriter
import biweekly.property.DateEnd
import biweekly.property.DateOrDateTimeProperty
import biweekly.property.DateStart
import biweekly.property.RecurrenceRule
import biweekly.util.DayOfWeek
import biweekly.util.Frequency
import biweekly.util.Recurrence

import java.io.StringWriter
import java.util.regex.Pattern

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

abstract class AbstractSchedule {

    // Start date of schedule
    abstract var startDateTime: DateTime?
    // End date of schedule
    abstract var endDateTime: DateTime?
    // Recurrence Days of the Week
    abstract var recurrenceDays: Set<DayOfWeek>?

    internal fun getRFC5545String(dateTimeZone: DateTimeZone): String {
        // Create an RFC5545 string representing the schedule
        val event = VEvent()

        // Start Date is DTSTART
        event.dateStart = DateStart(startDateTime?.withZone(dateTimeZone)?.toDate())
        // End Date is DTEND
        event.dateEnd = DateEnd(endDateTime?.withZone(dateTimeZone)?.toDate())
        // Weekly Recurrence
        val recurrence = Recurrence.Builder(Frequency.WEEKLY).interval(1).byDay(recurrenceDays?.sortedBy { it.ordinal }).build()
        // Recurrence Days is RRULE
        event.recurrenceRule = RecurrenceRule(recurrence)

        val calendar = ICalendar()
        calendar.setProductId("//Example Vendor//Android//11.19.0")
        calendar.addEvent(event)
        // Sets the given zone as the calendar's default, so the writer formats the start and end
        // in that zone.
        calendar.timezoneInfo.defaultTimezone = TimezoneAssignment(dateTimeZone.toTimeZone(), dateTimeZone.id)

        // Any failure while writing is swallowed and gives an empty result, so callers never see
        // an exception from this step.
        return try {
            StringWriter().use { w ->
                ICalWriter(w, ICalVersion.V2_0).use { icsWriter ->
                    icsWriter.write(calendar)
                    w.toString()
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        protected val PATTERN_RRULE = Pattern.compile("(RRULE:.*)")

        fun extractRRuleFromRFC5545String(rfc5545String: String) : String {
            val matcher = PATTERN_RRULE.matcher(rfc5545String)
            var start = -1
            var end = -1
            // Keeps the last match, so with several RRULE lines the final one wins. Because '.'
            // stops at a line end, only that one line is taken.
            while (matcher.find()) {
                start = matcher.start()
                end = matcher.end()
            }

            // With no match both values stay -1 and the sum is -2, while any real match has start
            // >= 0 and end > start.
            if (start + end < 0) {
                throw RuntimeException("Error - no RRule in the ICal String!")
            }

            return rfc5545String.substring(start, end)
        }

        fun getDateTime(startOrEnd: DateOrDateTimeProperty, timezoneInfo: TimezoneInfo): DateTime {
            val timezone = timezoneInfo.getTimezone(startOrEnd)
            val globalTimezone = timezoneInfo.defaultTimezone
            // The zone comes from the property's own timezone assignment, then the calendar
            // default, and from UTC only if both are null.
            val zone: DateTimeZone = if (timezone == null && globalTimezone == null) {
                DateTimeZone.UTC
            } else {
                DateTimeZone.forTimeZone((timezone ?: globalTimezone).timeZone)
            }
            return DateTime(startOrEnd.value, zone)
        }
    }

}
