/*
 * Compares Calendar values either by their fields or by elapsed milliseconds: whether they fall on
 * the same day, whether they are a year apart, whether they are within a number of days, and their
 * order by date or by clock time. Methods that shift a date work on clones, while isLeapYear
 * writes YEAR back onto the calendar it is given.
 */
package app.support

import android.text.format.DateUtils
import java.util.Calendar
import kotlin.math.abs

object DateComparisons {
    fun isSameDay(firstTime: Calendar, secondTime: Calendar): Boolean {
        return firstTime.get(Calendar.YEAR) == secondTime.get(Calendar.YEAR) && firstTime.get(Calendar.DAY_OF_YEAR) == secondTime.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Whole days come from truncating division, so a second date earlier than the first is never a
     * year apart. For example, 1 Jan 2023 to 1 Jan 2024 is 365 days against a threshold of 365,
     * which gives true.
     */
    fun isMoreThanYearApart(firstDate: Calendar, secondDate: Calendar): Boolean {
        val diffMs = secondDate.timeInMillis - firstDate.timeInMillis
        val diffDays = diffMs / DateUtils.DAY_IN_MILLIS
        // MONTH > FEBRUARY means March onward. Uses 366 when the span can include 29
        // February: a later start in a leap end year, or a January or February start in a leap
        // start year.
        val days = if ((firstDate.get(Calendar.MONTH) > Calendar.FEBRUARY && isLeapYear(secondDate)) ||
            firstDate.get(Calendar.MONTH) <= Calendar.FEBRUARY && isLeapYear(firstDate)
        ) 366 else 365
        return diffDays >= days
    }

    /**
     * The limit is the start date one year later at 23:59:59, and the end must fall strictly after
     * it. For example, a start of 10 Mar 2024 09:00 gives a limit of 10 Mar 2025 23:59:59.
     */
    fun isEndAfterYearFrom(startsDate: Calendar, endsDate: Calendar): Boolean {
        val yearAhead = startsDate.clone() as Calendar
        yearAhead[Calendar.HOUR_OF_DAY] = 23
        yearAhead[Calendar.MINUTE] = 59
        yearAhead[Calendar.SECOND] = 59
        yearAhead.add(Calendar.YEAR, 1)
        return endsDate.compareTo(yearAhead) > 0
    }

    fun isLeapYear(calendar: Calendar): Boolean {
        calendar[Calendar.YEAR] = calendar[Calendar.YEAR]
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR) > 365
    }

    fun isWithinDays(firstDate: Calendar, secondDate: Calendar, days: Int): Boolean {
        val from = firstDate.clone() as Calendar
        from[Calendar.HOUR_OF_DAY] = 0
        from[Calendar.MINUTE] = 0
        from[Calendar.SECOND] = 0
        from[Calendar.MILLISECOND] = 0
        val to = secondDate.clone() as Calendar
        to[Calendar.HOUR_OF_DAY] = 0
        to[Calendar.MINUTE] = 0
        to[Calendar.SECOND] = 0
        to[Calendar.MILLISECOND] = 0
        // Both dates were cut to midnight and the gap is taken as an absolute value, so argument
        // order and time of day do not matter. Adding half of DAY_IN_MILLIS rounds to the nearest
        // day, so a 23-hour day across a clock change gives (23 + 12) / 24 = 1.
        return ((abs(to.timeInMillis - from.timeInMillis) + 43200000) / DateUtils.DAY_IN_MILLIS).toInt() <= days
    }

    /**
     * Compares hour and then minute only; equal minutes count as true, unlike in isTimeAfter.
     */
    fun isTimeAfterOrEqual(firstTime: Calendar, secondTime: Calendar): Boolean {
        return firstTime.get(Calendar.HOUR_OF_DAY) > secondTime.get(Calendar.HOUR_OF_DAY) || firstTime.get(
            Calendar.HOUR_OF_DAY
        ) == secondTime.get(Calendar.HOUR_OF_DAY) && firstTime.get(Calendar.MINUTE) >= secondTime.get(
            Calendar.MINUTE
        )
    }

    /**
     * Orders by year and then day of year, so time of day plays no part and the same day is not
     * after.
     */
    fun isDateAfter(firstTime: Calendar, secondTime: Calendar): Boolean {
        return firstTime.get(Calendar.YEAR) > secondTime.get(Calendar.YEAR) || firstTime.get(Calendar.YEAR) == secondTime.get(
            Calendar.YEAR
        ) && firstTime.get(Calendar.DAY_OF_YEAR) > secondTime.get(Calendar.DAY_OF_YEAR)
    }

    fun isTimeAfter(firstTime: Calendar, secondTime: Calendar): Boolean {
        return firstTime.get(Calendar.HOUR_OF_DAY) > secondTime.get(Calendar.HOUR_OF_DAY) || firstTime.get(
            Calendar.HOUR_OF_DAY
        ) == secondTime.get(Calendar.HOUR_OF_DAY) && firstTime.get(Calendar.MINUTE) > secondTime.get(
            Calendar.MINUTE
        )
    }
}
