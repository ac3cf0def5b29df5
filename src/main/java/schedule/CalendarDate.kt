/*
 * Holds a year, month and day without checking them in the constructor. createOrNull checks them
 * through java.time LocalDate and returns null for impossible dates. Ordering compares year, then
 * month, then day, and plusDays2 hands day arithmetic to LocalDate.
 */
package schedule

import java.time.LocalDate

import logging.Logger2
import kotlinx.serialization.Serializable

// Date without a time of day

@Serializable
class CalendarDate (val year: Int, val month: Int, val dayOfMonth: Int) : Comparable<CalendarDate> {

	/**
	 * For example, 2023/2/1 against 2023/1/31: the years tie and month 2 beats 1, so the result is
	 * 1 without looking at days.
	 */
	override fun compareTo(other: CalendarDate): Int {
		return when {
			(year < other.year) -> -1
			(year > other.year) -> 1
			(month < other.month) -> -1
			(month > other.month) -> 1
			(dayOfMonth < other.dayOfMonth) -> -1
			(dayOfMonth > other.dayOfMonth) -> 1
			else -> 0
		}
	}

	fun plusDays2(numDays: Int) : CalendarDate {
		// if the date here is valid, make a LocalDate from it
		// Then add (converted to a long) and re-create the CalendarDate.
		createLocalDate(year, month, dayOfMonth)?.let { localDate ->
			fromLocalDate(localDate.plusDays(numDays.toLong()))?.let { return it }
		}
		// Reached only when this instance holds an impossible date such as month 13, since
		// fromLocalDate never returns null; the date comes back unchanged.
		Logger2.forest.log("Should not get here, this as LocalDate should be valid!")
		return this
	}

	companion object {
		private fun createLocalDate(year: Int, month: Int, dayOfMonth: Int): LocalDate? {
			// LocalDate.of throws for out-of-range fields, e.g. 2023/2/29, which is logged and
			// turned into null.
			return try { LocalDate.of(year, month, dayOfMonth) }
			catch(e: Exception) {
				Logger2.forest.log("Invalid date values: $e")
				null
			}
		}

		fun fromLocalDate(localDate: LocalDate) : CalendarDate? {
			return CalendarDate(localDate.year, localDate.monthValue, localDate.dayOfMonth)
		}

		fun createOrNull(year: Int, month: Int, dayOfMonth: Int) : CalendarDate? {
			return createLocalDate(year, month, dayOfMonth)?.let {
				return fromLocalDate(it)
			}
		}
	}

	override fun equals(other: Any?): Boolean {
		if (other is CalendarDate) {
			return (other.year == this.year
					&& other.month == this.month
					&& other.dayOfMonth == this.dayOfMonth)
		}
		return false
	}

	override fun hashCode(): Int {
		// For 2023/1/1 this gives (2023*31+1)*31+1 = 1944135.
		var result = year
		result *= 31
		result += month // year * 31 + month
		result *= 31
		result += dayOfMonth // (year * 31 + month) * 31 + dayOfMonth
		return result
	}

	override fun toString(): String {
		return "${year}/${month}/${dayOfMonth}" // eg "2023/1/1"
	}

}
