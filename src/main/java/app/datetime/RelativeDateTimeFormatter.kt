/*
 * Builds a relative date label that always ends with the clock time, checking the same cases in
 * the same order as RelativeDateFormatHelper with long month names. The time comes from
 * TimeTextFormatter, so the AM/PM marker follows the default locale in upper case, and dates
 * outside the current year carry the year and then a second comma before the time.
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
import formatting.CalendarFormatter
import java.util.Calendar
import java.util.Locale

object RelativeDateTimeFormatter : CalendarFormatter {
    override fun format(calendar: Calendar): String {
        val context: Context = ElnoRelApplication.getInstance()
        val today = Calendar.getInstance().startOfToday()

        // Computed before the branch choice because every branch appends it after a comma.
        val timeStr = TimeTextFormatter.formatTime(calendar)
        val monthFull = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        return when {
            today.isSameDay(calendar) -> "${context.getString(R.string.today)}, $timeStr"
            calendar.isYesterday() -> "${context.getString(R.string.yesterday)}, $timeStr"
            calendar.isTomorrow() -> "${context.getString(R.string.tomorrow)}, $timeStr"
            calendar.isInNextSevenDays() -> "${calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault())}, $timeStr"
            today.isSameYear(calendar) -> "$monthFull $day, $timeStr"
            else -> "$monthFull $day, ${calendar.get(Calendar.YEAR)}, $timeStr"
        }
    }
}
