/*
 * Builds a label for a calendar relative to the start of today, taking the first matching case:
 * same day, tomorrow, yesterday, next seven days, same year, otherwise a numeric date. The
 * delegating formatter objects set the two flags, which choose between the clock time and the
 * localized today string, and between shortened and full labels.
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
import localization.LocaleSource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateLabelFormatter {
    fun formatLabel(calendar: Calendar, abbreviated: Boolean, includeTime: Boolean): String {
        val today = Calendar.getInstance().startOfToday()
        val context: Context = ElnoRelApplication.getInstance()

        return when {
            today.isSameDay(calendar) -> if (includeTime) {
                formatClockTime(calendar)
            } else {
                context.getString(R.string.today)
            }
            // Abbreviated labels skip the tomorrow and yesterday words and fall through to the
            // later checks.
            calendar.isTomorrow() && !abbreviated -> context.getString(R.string.tomorrow)
            calendar.isYesterday() && !abbreviated -> context.getString(R.string.yesterday)
            calendar.isInNextSevenDays() -> {
                val weekday = calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK,
                    Calendar.LONG,
                    Locale.getDefault(),
                ).orEmpty()

                // Keeps the first two characters of the long weekday name, so Monday becomes Mo in
                // English.
                if (abbreviated) weekday.take(2) else weekday
            }
            today.isSameYear(calendar) -> "${
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
            } ${calendar.get(Calendar.DAY_OF_MONTH)}"
            else -> {
                val locale = LocaleSource.locale() ?: Locale.getDefault()

                localizedDateFormat(locale).format(calendar.time)
            }
        }
    }

    /**
     * Locale equality is exact, so only en_US gets month-first and en_CA year-first; every other
     * locale gets day-first.
     */
    private fun localizedDateFormat(locale: Locale): SimpleDateFormat =
            when (locale) {
                Locale.US -> SimpleDateFormat("M/d/yyyy", locale)
                Locale.CANADA -> SimpleDateFormat("yyyy/M/d", locale)
                else -> SimpleDateFormat("d/M/yyyy", locale)
            }

    private fun formatClockTime(calendar: Calendar): String {
        // Calendar.HOUR runs 0 to 11, so 0 becomes 12: 00:07 gives 12:07 AM and 13:05 gives 1:05
        // PM.
        val hour = if (calendar.get(Calendar.HOUR) == 0) {
            12
        } else {
            calendar.get(Calendar.HOUR)
        }
        val minute = calendar.get(Calendar.MINUTE)
        val amPm = if (calendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"

        return String.format(Locale.getDefault(), "%d:%02d %s", hour, minute, amPm)
    }
}
