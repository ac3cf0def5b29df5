/*
 * Pairs a weekday with a time range as an AccessSchedule2 value, with a custom toString label.
 */
package app.schedule

import widgets.AccessSchedule2

data class RecurringAccessTime(
    val weekday: String,
    val timeRange: List<*>
) : AccessSchedule2 {
    public override fun toString(): String =
            "BmxRecurringAccessTime(weekday=$weekday, timeRange=$timeRange)"
}
