package com.elnorel.elnorel.feature.amenity.utils

import app.support.DateComparisons.isSameDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Supplies formatting for amenity dates. [format] picks the pattern based on whether the year
 * needs to be shown.
 */
enum class AmenityDateFormat(
    /** Pattern without the year. */
    private val withoutYear: String,
    /** Pattern with the year. */
    private val withYear: String
  ) {
  SHORT("EEE, MMM d", "EEE, MMM d, yyyy"),
  FULL("EEEE, MMMM d", "EEEE, MMMM d, yyyy");

  private fun patternFor(day: Calendar, allowYear: Boolean, timeZone: TimeZone): String {
    val today = Calendar.getInstance(timeZone)
    val isToday = isSameDay(today, day)
    // Today never shows the year, even when allowYear is true.
    val hasYear = allowYear && !isToday
    return if (hasYear) withYear else withoutYear
  }

  fun format(
      day: Calendar,
      allowYear: Boolean = true,
      timeZone: TimeZone = TimeZone.getDefault()
    ): String {
    // Built fresh on each call, since SimpleDateFormat is not thread-safe.
    val formatter =
        SimpleDateFormat(patternFor(day, allowYear, timeZone), Locale.getDefault())
    // Must match the zone used for "today" so both agree on the day.
    formatter.timeZone = timeZone
    return formatter.format(day.time)
  }
}
