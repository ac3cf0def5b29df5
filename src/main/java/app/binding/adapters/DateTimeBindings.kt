/*
 * Data-binding adapters that put formatted dates, times, durations and time ranges on TextViews
 * and a Toolbar subtitle. Each adapter either wraps epoch milliseconds in a Date or takes a
 * Calendar, then hands it to DateFormatter. The one exception is the duration adapter, which picks
 * a plural string resource itself.
 */
package app.binding.adapters

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.BindingAdapter
import app.datetime.DateFormatter
import app.support.TimeFormatUtils
import com.elnorel.elnorel.R
import java.util.Calendar
import java.util.Date

object DateTimeBindings {

    /**
     * Formats a Date as a time, a date with time or a date, depending on the flags
     * @param milliseconds UNIX time in milliseconds
     */
    @JvmStatic
    @BindingAdapter(
        "formattedDateTime",
        "useDayOfWeek",
        "useDayOfWeekWhenCloseToDate",
        "useRelativeDay",
        "useTimeInsteadOfLabel",
        "showTime"
    )
    fun setFormattedDateTime(view: TextView, milliseconds: Long, useDayOfWeek: Boolean, useDayOfWeekWhenCloseToDay: Boolean, useRelativeDayLabel: Boolean, useTimeInsteadOfLabel: Boolean, showTime: Boolean) {
        // The branches are checked in order, so useTimeInsteadOfLabel overrides useDayOfWeek. The
        // showTime flag only reaches the formatter in the last branch, and the relative-day flags
        // only in the middle one.
        view.text = when {
            useTimeInsteadOfLabel -> DateFormatter.formatTime(Date(milliseconds))
            useDayOfWeek -> DateFormatter.formatDateTime(
                Date(milliseconds),
                useRelativeDayLabel,
                useDayOfWeekWhenCloseToDay
            )
            else -> DateFormatter.formatDay(Date(milliseconds), showTime)
        }
    }

    /**
     * Formats a time duration for display in hours or minutes
     * @param milliseconds the duration in milliseconds
     */
    @JvmStatic
    @BindingAdapter("durationText")
    fun setDurationText(view: TextView, milliseconds: Long) {

        // Two hours or more are shown in hours
        view.text = if (milliseconds >= 7200000L) {
            // Example: 9000000 ms is 2.5 hours and takes this branch. The count is converted to
            // Int because getQuantityString uses it both to choose the plural form and as the
            // format argument.
            val hours = TimeFormatUtils.millisToHours(milliseconds).toInt()
            view.resources.getQuantityString(R.plurals.x_hours, hours, hours)
        } else {
            // Example: 5400000 ms (90 minutes) is below the 7200000 ms threshold, so it lands here
            // and is shown in minutes.
            val minutes = TimeFormatUtils.millisToMinutes(milliseconds).toInt()
            view.resources.getQuantityString(R.plurals.x_minutes, minutes, minutes)
        }
    }

    @JvmStatic
    @BindingAdapter("calendarText")
    fun setCalendarText(view: TextView, calendar: Calendar) {
        view.text = DateFormatter.formatCalendar(calendar, false)
    }

    @JvmStatic
    @BindingAdapter("dateLabel")
    fun setDateLabel(dateLabel: TextView, calendar: Calendar) {
        dateLabel.text = DateFormatter.formatDateLabel(calendar, false)
    }

    @JvmStatic
    @BindingAdapter("longDateLabel")
    fun setLongDateLabel(dateLabel: TextView, calendar: Calendar) {
        dateLabel.text = DateFormatter.formatLongDate(calendar)
    }

    @JvmStatic
    @BindingAdapter("timeLabel")
    fun setTimeLabel(timeLabel: TextView, calendar: Calendar) {
        timeLabel.text = DateFormatter.formatTimeOfDay(calendar)
    }

    @JvmStatic
    @BindingAdapter("startTimeMillis", "endTimeMillis")
    fun setTimeRangeText(view: TextView, startTimeMillis: Long, endTimeMillis: Long) {

        // The start and end are each formatted as times and substituted in order into the range
        // format string. No check is made that the end comes after the start.
        val timeRange = view.resources.getString(
            R.string.format_time_range,
            DateFormatter.formatTime(Date(startTimeMillis)),
            DateFormatter.formatTime(Date(endTimeMillis))
        )

        view.text = timeRange
    }

    @JvmStatic
    @BindingAdapter("toolbarSubtitle")
    fun setToolbarSubtitle(view: Toolbar, calendar: Calendar?) {

        // A null calendar sets the subtitle to null, which clears any subtitle set previously.
        view.subtitle = calendar?.let {
            DateFormatter.formatSubtitle(it)
        }
    }
}
