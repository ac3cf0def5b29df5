/*
 * Builds a relative date label from calendar fields, computing the time text, month name and day
 * before picking the first matching case: today, yesterday, tomorrow, next seven days, same year,
 * or otherwise with the year added. Every case gets the same optional time suffix, and the
 * caller's month style sets whether month names are short or long.
 */
package app.datetime

import analytics.events.isInNextSevenDays
import analytics.events.isSameDay
import analytics.events.isSameYear
import analytics.events.isTomorrow
import analytics.events.isYesterday
import analytics.events.startOfToday
import android.content.Context
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import java.util.Calendar
import java.util.Locale

internal object RelativeDateFormatHelper {

    fun formatRelativeDate(calendar: Calendar, includeTime: Boolean, monthLabelStyle: Int): String {
        val today = Calendar.getInstance().startOfToday()
        val calHour = if (calendar.get(Calendar.HOUR) == 0) 12 else calendar.get(Calendar.HOUR)
        val minute = calendar.get(Calendar.MINUTE)
        val am_pm = if (calendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
        val monthFull = calendar.getDisplayName(Calendar.MONTH, monthLabelStyle, Locale.getDefault())
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // With includeTime, a calendar at 14:30 gets the suffix ", 2:30 PM", giving for example
        // Today, 2:30 PM; the AM and PM letters are fixed English.
        val timeText = String.format(Locale.getDefault(), TIME_FORMAT, calHour, minute, am_pm)
        val timeSuffix = if (includeTime) ", $timeText" else ""

        val context: Context = ElnoRelApplication.getInstance()


        return when {
            today.isSameDay(calendar) -> "${context.getString(R.string.today)}$timeSuffix"
            calendar.isYesterday() -> "${context.getString(R.string.yesterday)}$timeSuffix"
            calendar.isTomorrow() -> "${context.getString(R.string.tomorrow)}$timeSuffix"
            calendar.isInNextSevenDays() -> "${calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault())}$timeSuffix"
            today.isSameYear(calendar) -> "$monthFull $day$timeSuffix"
            else -> "$monthFull $day, ${calendar.get(Calendar.YEAR)}$timeSuffix"
        }
    }

    private const val TIME_FORMAT = "%d:%02d %s"
}
