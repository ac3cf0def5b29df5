package schedule

import kotlinx.serialization.Serializable as Serializable2

// Defines the set of possible schedule types, each has its own
// schedule class.

@Serializable2
sealed class AccessType(val value: Int, private val description: String) {
	/**
	 * Values are not in declaration order, and three types share the description "Date Range".
	 * Only value or the object itself tells them apart.
	 */
	@Serializable2
	object AnyTimeType : AccessType(1, "Any Time")

	@Serializable2
	object WeeklyRecurringType : AccessType(4, "Weekly Recurring")

	@Serializable2
	object DateRangeType : AccessType(3, "Date Range")

	@Serializable2
	object DateRangeAltType : AccessType(6, "Date Range")

	@Serializable2
	object DateRangeOtherType : AccessType(5, "Date Range")

	companion object
}
