/*
 * Models the kinds of access schedule an item can have as a sealed hierarchy, with each subclass
 * tied to a fixed AccessType. The base class exposes days and start and end strings by switching
 * on the concrete subclass, and returns null where a kind has no such value. The date range and
 * weekly kinds are built through create factories that log and return null unless start is
 * strictly before end. Equality for those two compares their endpoints and, for weekly, the days.
 */
package schedule

import logging.Logger2
import kotlinx.serialization.Serializable

// These classes model the various schedules. They
// provide the mechanism to model all the possible schedules that can be
// assigned to an item.

@Serializable
sealed class AccessSchedule2(val type: AccessType) {

	/**
	 * Every kind except the weekly one yields null; the weekly class overrides this with its own
	 * days.
	 */
	open val days: WeekDays?
		get() = when (this) {
			is AllDayUnlimitedAccessSchedule -> null
			is DateRangeAccessSchedule -> null
			is OneTime24HourAccessSchedule -> null
			is OneTimeUnlimitedAccessSchedule -> null
			is WeeklyRecurringAccessSchedule -> days
		}

	/**
	 * Only the date range and weekly kinds yield an end string, formed from their toString; the
	 * others return null.
	 */
	val endTimeString: String?
		get() = when (this) {
			is AllDayUnlimitedAccessSchedule -> null
			is DateRangeAccessSchedule -> endDateTime.toString()
			is OneTime24HourAccessSchedule -> null
			is OneTimeUnlimitedAccessSchedule -> null
			is WeeklyRecurringAccessSchedule -> endTime.toString()
		}

	/**
	 * Unlike the end string, the one-time 24-hour kind also yields its start date-time here.
	 */
	val startTimeString: String?
		get() = when (this) {
			is AllDayUnlimitedAccessSchedule -> null
			is DateRangeAccessSchedule -> startDateTime.toString()
			is OneTime24HourAccessSchedule -> startDateTime.toString()
			is OneTimeUnlimitedAccessSchedule -> null
			is WeeklyRecurringAccessSchedule -> startTime.toString()
		}
}

@Serializable
data object AllDayUnlimitedAccessSchedule : AccessSchedule2(AccessType.AnyTimeType)

@Serializable
class DateRangeAccessSchedule(val startDateTime: ScheduleDateTime, val endDateTime: ScheduleDateTime)
	: AccessSchedule2(AccessType.DateRangeType) {

	override fun equals(other: Any?): Boolean {
		val schedule = other as? DateRangeAccessSchedule
		return schedule != null
				&& startDateTime == schedule.startDateTime
				&& endDateTime == schedule.endDateTime
	}

	override fun hashCode(): Int {
		var result = startDateTime.hashCode()
		result = 31 * result + endDateTime.hashCode()
		// days is always null for this class, so the last term adds 0, and the hash uses the same
		// fields as equals.
		return 31 * result + (days?.hashCode() ?: 0)
	}

	companion object {
		/**
		 * Equal or reversed endpoints are rejected; for example, a start on 2023/1/2 with an end
		 * on 2023/1/1 is logged and gives null.
		 */
		fun create(startDateTime: ScheduleDateTime, endDateTime: ScheduleDateTime): DateRangeAccessSchedule? {
			if (startDateTime < endDateTime) {
				return DateRangeAccessSchedule(startDateTime, endDateTime)
			}
			Logger2.forest.log("Start $startDateTime is not before end $endDateTime")
			return null
		}
	}
}

@Serializable
data class OneTime24HourAccessSchedule(val startDateTime: ScheduleDateTime)
	: AccessSchedule2(AccessType.DateRangeAltType) {
			/**
			 * End falls one day after start at the same time, e.g. a start on 2023/12/31 ends on
			 * 2024/1/1; being outside the constructor, it plays no part in equals or hashCode.
			 */
			val endDateTime = ScheduleDateTime(startDateTime.date.plusDays2(1), startDateTime.time)
	// plusDays2 handles month and year roll over, including leap years
}

@Serializable
data object OneTimeUnlimitedAccessSchedule : AccessSchedule2(AccessType.DateRangeOtherType)

@Serializable
class WeeklyRecurringAccessSchedule(
	val startTime: TimeOfDay, val endTime: TimeOfDay, override val days: WeekDays
	)
	: AccessSchedule2(AccessType.WeeklyRecurringType) {

	override fun equals(other: Any?): Boolean {
		val schedule = other as? WeeklyRecurringAccessSchedule
		return schedule != null
				&& startTime == schedule.startTime
				&& endTime == schedule.endTime
				&& days == schedule.days
	}

	override fun hashCode(): Int {
		var result = startTime.hashCode()
		result = 31 * result + endTime.hashCode()
		return 31 * result + days.hashCode()
	}

	companion object {
		fun create(startTime: TimeOfDay, endTime: TimeOfDay, days: WeekDays)
				: WeeklyRecurringAccessSchedule? {
			// Uses >= so a zero-length window, where start equals end, is rejected along with
			// reversed times.
			if (startTime >= endTime) {
				Logger2.forest.log("Start $startTime is not before end $endTime")
				return null
			}
			return WeeklyRecurringAccessSchedule(startTime, endTime, days)
		}
	}
}
