package app.torridex

import java.util.Calendar

/**
 * Utility for onetime key date comparison
 */
object DateComparator {
    /**
     * Checks if the second time is later than the end of the day one year after the first time.
     *
     * ex. first=10/20/2025, second=10/20/2026 will return false
     *
     * ex. first=10/20/2025, second=10/21/2026 will return true
     *
     * @return true if the second time is past the one year limit of the first time, false otherwise
     */
    fun isPastOneYear(firstTime: Calendar, secondTime: Calendar): Boolean {
        // Work on a clone so the caller's firstTime is left unchanged.
        val maxTime = (firstTime.clone() as Calendar).apply {
            // Only hour, minute and second are set. Milliseconds keep firstTime's value. Example:
            // 10/20/2025 09:15 gives a limit of 10/20/2026 23:59:59.
            add(Calendar.YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        // Calendars compare by instant. Returns true only when secondTime is strictly after the
        // limit.
        return maxTime < secondTime
    }

    /**
     * Checks if the first date falls on a later day than the second date.
     *
     * @return true if the first date is on a later day than the second date, false otherwise
     */
    fun isAfterDay(firstTime: Calendar, secondTime: Calendar): Boolean {
        // Only year and day-of-year are compared, read in each calendar's own zone. Time of day is
        // ignored, so the same day gives false.
        return firstTime.get(Calendar.YEAR) > secondTime.get(Calendar.YEAR) ||
            firstTime.get(Calendar.YEAR) == secondTime.get(Calendar.YEAR) &&
            firstTime.get(Calendar.DAY_OF_YEAR) > secondTime.get(Calendar.DAY_OF_YEAR)
    }
}
