/*
 * Either no schedule, one already past, or a future occurrence at a time on a weekday.
 */
package app.support

import com.elnorel.elnorel.model.domain.BmxWeekday

sealed class ScheduleStatus {
    object Unscheduled : ScheduleStatus()

    object Past : ScheduleStatus()

    data class InFuture(
        val time: TimeOfDay,
        val day: BmxWeekday
    ) : ScheduleStatus()
}
