package schedule

import kotlinx.serialization.Serializable

// Defines the set of possible schedule types, each has its own
// schedule class.

@Serializable
sealed class AccessType(val value: Int, private val description: String) {
	/**
	 * Values are not in declaration order, and three types share the description "Date Range".
	 * Only value or the object itself tells them apart.
	 */
	@Serializable
	object AnyTimeType : AccessType(1, "Any Time")

	@Serializable
	object WeeklyRecurringType : AccessType(4, "Weekly Recurring")

	@Serializable
	object DateRangeType : AccessType(3, "Date Range")

	@Serializable
	object DateRangeAltType : AccessType(6, "Date Range")

	@Serializable
	object DateRangeOtherType : AccessType(5, "Date Range")

	companion object
}
