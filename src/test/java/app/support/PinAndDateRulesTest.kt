/*
 * Tests the rules for six-digit door PINs, the one-year and day-count limits on key windows, cents
 * shown as dollars, and the parsing of server times, each through direct calls with fixed inputs.
 */
package app.support

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PinAndDateRulesTest {

    @Test
    fun doorPinRules() {
        val validator = PinValidator()
        assertTrue(validator.isSixDigits("904172"))
        assertFalse(validator.isSixDigits("90417"))
        // With three distinct digits the PIN fails and with four it passes.
        assertFalse(validator.hasEnoughUniqueChars("112233"))
        assertTrue(validator.hasEnoughUniqueChars("112234"))
        // Runs that step by +1 or by -1 both count as sequential. A single broken step, as in
        // 123457, passes, and null fails.
        assertFalse(validator.isNotSequential("123456"))
        assertFalse(validator.isNotSequential("654321"))
        assertTrue(validator.isNotSequential("123457"))
        assertFalse(validator.isNotSequential(null))
    }

    @Test
    fun keyWindowsLastAtMostAYear() {
        val start = GregorianCalendar(2025, Calendar.MARCH, 10, 8, 0)
        // A key ending at 23:00 on the anniversary date is within a year. One minute past midnight
        // the next day is after it.
        assertFalse(DateComparisons.isEndAfterYearFrom(start, GregorianCalendar(2026, Calendar.MARCH, 10, 23, 0)))
        assertTrue(DateComparisons.isEndAfterYearFrom(start, GregorianCalendar(2026, Calendar.MARCH, 11, 0, 1)))
        // Confirms that isEndAfterYearFrom did not change start, which the later calls reuse.
        assertEquals(10, start.get(Calendar.DAY_OF_MONTH))
        assertTrue(DateComparisons.isWithinDays(start, GregorianCalendar(2025, Calendar.MARCH, 17, 23, 59), 7))
        // 18 March 00:00 is eight calendar days from 10 March, so a seven-day limit fails, even
        // with the later date passed first.
        assertFalse(DateComparisons.isWithinDays(GregorianCalendar(2025, Calendar.MARCH, 18, 0, 0), start, 7))
        // 8 to 10 March in New York is two days, though the clocks went forward in between.
        val newYork = TimeZone.getTimeZone("America/New_York")
        val march = { day: Int -> GregorianCalendar(newYork).apply { set(2025, Calendar.MARCH, day, 12, 0) } }
        assertFalse(DateComparisons.isWithinDays(march(8), march(10), 1))
    }

    @Test
    fun feesShowInDollars() {
        assertEquals("$10.50", CurrencyFormatter.formatCents(1050))
        assertEquals("$0.05", CurrencyFormatter.formatCents(5))
    }

    @Test
    fun aServerTimeKeepsItsMillisecondsAndOffsetAfterOneWithoutAZone() {
        DateUtils2.parseDate("2020-01-01T10:00:00")
        // The zoneless parse comes first, and the second parse must not inherit anything from it.
        // 10:00:00.123 at +0100 is 09:00:00.123 UTC, which is 1577869200123 ms.
        assertEquals(1577869200123L, DateUtils2.parseDate("2020-01-01T10:00:00.123+0100"))
    }
}
