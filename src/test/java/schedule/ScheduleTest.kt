/*
 * Covers the schedule value types: ScheduleDateTime, CalendarDate and TimeOfDay with their
 * validating factories, date arithmetic, ordering and 12-hour text, plus weekly and date-range
 * access schedules. Values travel both through kotlinx JSON serializers and through
 * ScheduleSerializer's lock byte form, and each round trip must give back an equal value.
 */
package schedule

import android.app.Application
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule2.ScheduleSerializer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleTest {

    @Test
    fun scheduleTimesSerializeAndComeBackEqual() {
        // createOrNull and of return null for invalid fields, so the !! fails only if these valid
        // values were refused.
        val start = ScheduleDateTime(CalendarDate.createOrNull(2024, 2, 28)!!, TimeOfDay.of(13, 5)!!)
        val text = Json.encodeToString(ScheduleDateTime.serializer(), start)
        assertEquals(start, Json.decodeFromString(ScheduleDateTime.serializer(), text))
    }

    @Test
    fun outOfRangeFieldsGiveNoValue() {
        // Hours run from 0 to 23 and minutes from 0 to 59; 2023 is not a leap year, so February 29
        // is refused, and month 13 is out of range.
        assertNull(TimeOfDay.of(24, 0))
        assertNull(TimeOfDay.of(9, 60))
        assertNull(CalendarDate.createOrNull(2023, 2, 29))
        assertNull(CalendarDate.createOrNull(2024, 13, 1))
    }

    @Test
    fun datesMoveAcrossMonthsAndTimesShowIn12Hours() {
        // plusDays2 carries across month and year ends: 2024 is a leap year, so February 28 plus
        // two days is March 1, and January 1 minus one day is December 31 of the year before.
        assertEquals(CalendarDate(2024, 3, 1), CalendarDate(2024, 2, 28).plusDays2(2))
        assertEquals(CalendarDate(2023, 12, 31), CalendarDate(2024, 1, 1).plusDays2(-1))
        // Hour 13 shows as 01 PM, with hour and minute padded to two digits.
        assertEquals("01:05 PM", TimeOfDay(13, 5).toString())
    }

    @Test
    fun dateDecidesBeforeTime() {
        val earlyNextDay = ScheduleDateTime(CalendarDate(2024, 1, 2), TimeOfDay(0, 0))
        val lateDay = ScheduleDateTime(CalendarDate(2024, 1, 1), TimeOfDay(23, 59))
        // The date is compared first, so 23:59 on January 1 comes before midnight on January 2
        // despite its later time.
        assertTrue(lateDay < earlyNextDay)
        assertTrue(TimeOfDay(9, 59) < TimeOfDay(10, 0))
    }

    @Test
    fun weeklyAndDateRangeSchedulesGoThroughTheLockBytes() {
        val weekly = WeeklyRecurringAccessSchedule.create(TimeOfDay(9, 30), TimeOfDay(17, 45), WeekDays(sundayEnabled = true, saturdayEnabled = true))!!
        val bytes = ScheduleSerializer.serializeSchedule(weekly)
        // Four fixed bytes for 9:30 to 17:45 on Sunday and Saturday; masking with 0xff compares
        // them as unsigned values.
        assertEquals(listOf(0x78, 0x6D, 0x8A, 0x41), bytes.map { it.toInt() and 0xff })
        assertEquals(weekly, ScheduleSerializer.deserializeSchedule(AccessType.WeeklyRecurringType, bytes))
        assertEquals("Su,Sa", weekly.days.toString())
        val range = DateRangeAccessSchedule.create(ScheduleDateTime(CalendarDate(2024, 3, 15), TimeOfDay(8, 0)), ScheduleDateTime(CalendarDate(2024, 4, 20), TimeOfDay(18, 0)))!!
        assertEquals(range, ScheduleSerializer.deserializeSchedule(AccessType.DateRangeType, ScheduleSerializer.serializeSchedule(range)))
        // A weekly schedule needs its full byte form, and three of the four bytes give null.
        assertNull(ScheduleSerializer.deserializeWeeklySchedule(byteArrayOf(0x78, 0x6D, 0x8A.toByte())))
        assertEquals(weekly.days, Json.decodeFromString(WeekDays.serializer(), Json.encodeToString(WeekDays.serializer(), weekly.days)))
    }
}
