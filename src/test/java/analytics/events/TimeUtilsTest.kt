/*
 * Checks twelve-hour formatting in the US locale, and whether a time of day still lies ahead on
 * the clock of a named zone.
 */
package analytics.events

import java.time.LocalTime
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class TimeUtilsTest {

    /**
     * Saved so that the locale set before each test can be put back after it, and other tests see
     * their usual default.
     */
    private val saved = Locale.getDefault()

    @Before fun usLocale() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    @Test
    fun holdTimesShowOnTheTwelveHourClock() {
        assertEquals("3:20 PM", TimeUtils.formatTime12Hour(LocalTime.of(15, 20)))
        // Midnight hour 0 shows as 12 AM, not 0.
        assertEquals("12:05 AM", TimeUtils.formatTime12Hour(LocalTime.of(0, 5)))
    }

    @Test
    fun aTimeStillAheadOnTheThermostatsClockFallsTodayAndOneAlreadyPassedTomorrow() {
        // MAX is at or after every time of day in the zone. MIN is after none, so the second check
        // fails only if the test runs at exactly midnight there.
        assertTrue(TimeUtils.isAtOrAfterNowIn(LocalTime.MAX, "America/New_York"))
        assertFalse(TimeUtils.isAtOrAfterNowIn(LocalTime.MIN, "America/New_York"))
    }
}
