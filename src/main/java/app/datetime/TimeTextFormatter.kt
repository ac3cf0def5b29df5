package app.datetime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeTextFormatter {

    /**
     * @param calendar the [Calendar]
     * @return the 12-hour time of [calendar] in upper case.
     */
    fun formatTime(calendar: Calendar) = formatUpperCaseTime(calendar)

    /**
     * A fresh SimpleDateFormat is made on each call because instances are not thread-safe to
     * share. For example, 13:30 gives "1:30 PM".
     */
    private fun formatUpperCaseTime(calendar: Calendar): String =
            SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.time).uppercase(Locale.getDefault())
}
