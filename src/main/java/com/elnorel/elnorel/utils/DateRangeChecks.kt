package com.elnorel.elnorel.utils

import app.support.DateComparisons
import java.util.Calendar

/**
 * The checks of a virtual key's validity period, under the names that the legacy key screens
 * call; each is true when the period breaks its rule. The comparisons are [DateComparisons]'.
 */
object DateRangeChecks {
    /** The expiry's date is before the base date. */
    fun expiresInPast(base: Calendar, end: Calendar) = DateComparisons.isDateAfter(base, end)

    /** The key expires on the base day. */
    fun expiresNotInFuture(base: Calendar, end: Calendar) = DateComparisons.isSameDay(base, end)

    /** The end time of day is not after the start time. */
    fun endsBeforeStart(start: Calendar, end: Calendar) = DateComparisons.isTimeAfterOrEqual(start, end)

    fun isEndTimeBeforeStart(start: Calendar, end: Calendar) = endsBeforeStart(start, end)

    /** The period lasts a year or more. */
    fun exceedsMaxLength(base: Calendar, end: Calendar) = DateComparisons.isMoreThanYearApart(base, end)

    fun isLongerThanYear(base: Calendar, end: Calendar) = exceedsMaxLength(base, end)

    /** Start and end are more than two days apart. */
    fun isWithin48Hours(start: Calendar, end: Calendar) = !DateComparisons.isWithinDays(start, end, 2)

    /** The second date is before the first. */
    fun isOnOrBefore(first: Calendar, second: Calendar) = DateComparisons.isDateAfter(first, second)

    fun isInPast(base: Calendar, end: Calendar) = DateComparisons.isDateAfter(base, end)

    fun isDateInPast(base: Calendar, end: Calendar) = DateComparisons.isDateAfter(base, end)

    fun isSameDay(first: Calendar, second: Calendar) = DateComparisons.isSameDay(first, second)

    /** On one day: the end time of day is not after the start time. */
    fun isTimeAfter(start: Calendar, end: Calendar) = DateComparisons.isTimeAfterOrEqual(start, end)

    /** The second time of day is before the first. */
    fun isBefore(first: Calendar, second: Calendar) = DateComparisons.isTimeAfter(first, second)

    /** The key ends on the base day, so it runs from the base time. */
    fun isValidRange(base: Calendar, end: Calendar) = DateComparisons.isSameDay(base, end)

    fun isTimeInPast(base: Calendar, end: Calendar) = DateComparisons.isSameDay(base, end)
}
