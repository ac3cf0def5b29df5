/*
 * Checks the schedule rules against the server's formats. A weekly Rule becomes a body with UTC
 * times, a recurrence and an iCalendar schedule in the lock's zone. A pin schedule is read from a
 * UTC calendar, and RRULE text is parsed with or without its tag. AccessSchedule writes its type
 * and times into JSON.
 */
package com.tallevo.model.supporting.credentials.schedule

import biweekly.util.DayOfWeek
import biweekly.util.Frequency
import com.google.gson.JsonObject
import com.tallevo.model.data.HouseUserRulesData
import com.tallevo.model.data.RuleScheduleData
import com.tallevo.network.model.HouseUserRules
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScheduleRulesTest {

    private val newYork = DateTimeZone.forID("America/New_York")

    @Test
    fun aWeeklyRuleIsWrittenForTheServerInTheLocksZone() {
        // 9:00 and 17:00 in New York under daylight time, UTC-4, are 13:00 and 21:00 UTC.
        val start = DateTime(2024, 5, 6, 9, 0, newYork)
        val end = DateTime(2024, 5, 6, 17, 0, newYork)

        // The days are given Friday first, but the recurrence lists Monday first.
        val body = Rule.create(start, end, setOf(DayOfWeek.FRIDAY, DayOfWeek.MONDAY), newYork).toBody("Ann")!!

        assertEquals("Ann", body["Name"].asString)
        assertEquals("2024-05-06T13:00:00.000Z", body["startTime"].asString)
        assertEquals("2024-05-06T21:00:00.000Z", body["endTime"].asString)
        val rrule = body["recurrence"].asString
        assertEquals(listOf(DayOfWeek.MONDAY, DayOfWeek.FRIDAY), Rule.parseRRuleFromString(rrule)!!.value.byDay.map { it.day })
        val schedule = body["schedule"].asString
        // The schedule keeps the local start time with the zone id, not the UTC one.
        assertTrue(schedule, schedule.contains("America/New_York:20240506T090000"))
        assertTrue(schedule.contains(rrule))
    }

    @Test
    fun aPinScheduleWhoseCalendarIsInUtcIsRead() {
        val ical = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nDTSTART:20240506T090000Z\r\n" +
            "DTEND:20240506T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=MO,FR\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"
        val schedule = RuleScheduleData.LockPinCredentialSchedules("recurring", null, null, "pin", null, null, ical, null)

        val rule = HouseUserRules(HouseUserRulesData(listOf(schedule), null, null, null)).lockPinCredentialsSchedule.single()

        // Millis are compared because Joda's DateTime equality also compares the zone.
        assertEquals(DateTime(2024, 5, 6, 9, 0, DateTimeZone.UTC).millis, rule.startDateTime!!.millis)
        assertEquals(setOf(DayOfWeek.MONDAY, DayOfWeek.FRIDAY), rule.recurrenceDays)
    }

    @Test
    fun aRecurrenceIsReadWithOrWithoutItsTagAndDefaultsToMondays() {
        val weekend = Rule.parseRRuleFromString("RRULE:FREQ=WEEKLY;BYDAY=SA,SU")!!.value
        assertEquals(Frequency.WEEKLY, weekend.frequency)
        assertEquals(listOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), weekend.byDay.map { it.day })
        // Without the RRULE: prefix the same days are read.
        assertEquals(weekend.byDay, Rule.parseRRuleFromString("FREQ=WEEKLY;BYDAY=SA,SU")!!.value.byDay)

        // No text at all still gives a rule: weekly on Mondays.
        val missing = Rule.parseRRuleFromString(null)!!.value
        assertEquals(Frequency.WEEKLY, missing.frequency)
        assertEquals(listOf(DayOfWeek.MONDAY), missing.byDay.map { it.day })
    }

    @Test(expected = RuntimeException::class)
    fun aCalendarWithoutARecurrenceIsRefused() {
        // The event has no RRULE line.
        AbstractSchedule.extractRRuleFromRFC5545String("BEGIN:VEVENT\r\nDTSTART:20240506T090000Z\r\nEND:VEVENT")
    }

    @Test
    fun aCredentialsScheduleIsWrittenAsTheServerReadsIt() {
        val temporary = AccessSchedule().apply {
            type = ScheduleType.Temporary
            startDateTime = DateTime(2024, 5, 6, 9, 0, DateTimeZone.UTC)
            endDateTime = DateTime(2024, 5, 7, 9, 0, DateTimeZone.UTC)
        }
        val json = JsonObject().also { temporary.addToJsonObject(it) }
        assertEquals("temporary", json["accessType"].asString)
        // Both times are written in UTC with milliseconds, joined by a semicolon.
        assertEquals("DTSTART=2024-05-06T09:00:00.000Z;DTEND=2024-05-07T09:00:00.000Z", json["accessTimes"].asString)

        // A new AccessSchedule is written as always, with no times and no schedule.
        val always = JsonObject().also { AccessSchedule().addToJsonObject(it) }
        assertEquals("always", always["accessType"].asString)
        assertFalse(always.has("accessTimes"))
        assertFalse(always.has("schedule"))
    }
}
