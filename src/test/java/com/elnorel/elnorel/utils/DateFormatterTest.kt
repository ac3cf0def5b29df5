package com.elnorel.elnorel.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.ParseException
import java.util.Calendar
import java.util.TimeZone

class DateFormatterTest {

    @Test
    fun readsTheApiDateTimeFormsAndWritesThemBack() {
        val withMillis = DateFormatter.parseDateTime("2024-03-01T09:30:00.000Z")
        val withOffset = DateFormatter.parseDateTime("2024-03-01T10:30:00+01:00")
        assertEquals(withMillis.timeInMillis, withOffset.timeInMillis)

        withOffset.timeZone = TimeZone.getTimeZone("UTC")
        assertEquals("2024-03-01T09:30:00Z", DateFormatter.formatDateTime(withOffset))
        assertEquals("09:30", DateFormatter.formatTime(withOffset))
    }

    @Test
    fun shortDatesAndDateTimesAreToldApartByLength() {
        val date = DateFormatter.parseDate("2024-02-29")
        assertEquals(29, date.get(Calendar.DAY_OF_MONTH))
        assertEquals(0, date.get(Calendar.HOUR_OF_DAY))
        assertEquals("2024-02-29", DateFormatter.formatShortDate(date))
        assertEquals(15, DateFormatter.parseDate("2024-02-29T15:00:00").get(Calendar.HOUR_OF_DAY))
    }

    @Test(expected = ParseException::class)
    fun anImpossibleDateIsRefused() {
        DateFormatter.parseShortDate("2023-02-29")
    }

    @Test
    fun parseGivesNullForTextThatIsNoDate() {
        assertNull(DateFormatter.parse("null"))
    }
}
