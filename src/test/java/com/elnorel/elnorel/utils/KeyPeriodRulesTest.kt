/*
 * Pins down the date-range rules of DateRangeChecks by feeding them GregorianCalendar instants
 * built by at, which defaults to noon on the hour.
 */
package com.elnorel.elnorel.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

class KeyPeriodRulesTest {

    /**
     * GregorianCalendar months are zero-based, so the bare 4 in the second test is May, the same
     * as Calendar.MAY.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0) =
        GregorianCalendar(year, month, day, hour, minute)

    @Test
    fun aVisitorKeyMayLastTwoDaysAndNotAYear() {
        val start = at(2024, Calendar.MAY, 1)
        // May 1 noon to May 3 noon is exactly 48 hours and gives false; May 1 noon to May 4 noon,
        // 72 hours, gives true.
        assertFalse(DateRangeChecks.isWithin48Hours(start, at(2024, Calendar.MAY, 3)))
        assertTrue(DateRangeChecks.isWithin48Hours(start, at(2024, Calendar.MAY, 4)))
        // 2024 is a leap year, so May 1 2024 to April 30 2025 is 364 days (false) and to May 1
        // 2025 is 365 days (true).
        assertFalse(DateRangeChecks.exceedsMaxLength(start, at(2025, Calendar.APRIL, 30)))
        assertTrue(DateRangeChecks.exceedsMaxLength(start, at(2025, Calendar.MAY, 1)))
    }

    @Test
    fun theEndMustComeAfterTheStart() {
        // Equal start and end count as ending before the start; an end one minute later does not.
        assertTrue(DateRangeChecks.endsBeforeStart(at(2024, 4, 1, 10), at(2024, 4, 1, 10)))
        assertFalse(DateRangeChecks.endsBeforeStart(at(2024, 4, 1, 10), at(2024, 4, 1, 10, 1)))
        assertTrue(DateRangeChecks.expiresInPast(at(2024, 4, 2), at(2024, 4, 1)))
        assertTrue(DateRangeChecks.expiresNotInFuture(at(2024, 4, 2, 8), at(2024, 4, 2, 20)))
    }
}
