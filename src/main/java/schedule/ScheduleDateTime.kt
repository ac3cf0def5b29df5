/*
 * Pairs a calendar date with a time of day. Ordering compares dates first and looks at the time
 * only when the dates tie, and the two print separated by a space.
 */
package schedule

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleDateTime(val date: CalendarDate, val time: TimeOfDay) : Comparable<ScheduleDateTime> {

	override fun compareTo(other: ScheduleDateTime) =
		when {
			(this.date < other.date) -> -1
			(this.date > other.date) -> 1
			(this.time < other.time) -> -1
			(this.time > other.time) -> 1
			else -> 0
		}

	override fun toString(): String {
		return "$date $time"
	}
}
