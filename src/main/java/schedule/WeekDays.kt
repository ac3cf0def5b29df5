/*
 * Holds which of the seven days of the week are enabled, as serializable flags. The constructor
 * flags are copied once in init into read-only public properties. Equality, hashing and the text
 * form all read those properties, so two instances with the same flags compare equal and print the
 * same. The text form lists enabled days from Sunday through Saturday.
 */
package schedule

import kotlinx.serialization.Serializable

/**
 * Days of the week, each either enabled or not.
 *
 * The string representation is a comma-separated list of abbreviations.
 */
@Serializable
class WeekDays(
    private val sundayEnabled: Boolean = false,
    private val mondayEnabled: Boolean = false,
    private val tuesdayEnabled: Boolean = false,
    private val wednesdayEnabled: Boolean = false,
    private val thursdayEnabled: Boolean = false,
    private val fridayEnabled: Boolean = false,
    private val saturdayEnabled: Boolean = false
) {
    /**
     * Public read-only mirrors of the constructor flags; they are assigned only in init, so they
     * never change after construction.
     */
    val sunday: Boolean
    val monday: Boolean
    val tuesday: Boolean
    val wednesday: Boolean
    val thursday: Boolean
    val friday: Boolean
    val saturday: Boolean

    companion object {
        private val allDays = lazy(::createAllDays)
        private fun createAllDays() =
            WeekDays(sundayEnabled = true, mondayEnabled = true, tuesdayEnabled = true, wednesdayEnabled = true,
                thursdayEnabled = true, fridayEnabled = true, saturdayEnabled = true)

        private val noDays = lazy(::createNoDays)
        private fun createNoDays() =
            WeekDays(sundayEnabled = false, mondayEnabled = false, tuesdayEnabled = false, wednesdayEnabled = false,
                thursdayEnabled = false, fridayEnabled = false, saturdayEnabled = false)

        private val weekends = lazy(::createWeekends)
        private fun createWeekends() =
            WeekDays(sundayEnabled = true, mondayEnabled = false, tuesdayEnabled = false, wednesdayEnabled = false,
                thursdayEnabled = false, fridayEnabled = false, saturdayEnabled = true)

        private val weekdays = lazy(::createWeekdays)
        private fun createWeekdays() =
            WeekDays(sundayEnabled = false, mondayEnabled = true, tuesdayEnabled = true, wednesdayEnabled = true,
                thursdayEnabled = true, fridayEnabled = true, saturdayEnabled = false)
    }

    /**
     * Copies each private constructor flag into its matching public property; these vals are
     * declared without initializers, so each must be assigned exactly once here.
     */
    init {
        this.sunday = sundayEnabled
        this.monday = mondayEnabled
        this.tuesday = tuesdayEnabled
        this.wednesday = wednesdayEnabled
        this.thursday = thursdayEnabled
        this.friday = fridayEnabled
        this.saturday = saturdayEnabled
    }

    /**
     * Two instances are equal when all seven day flags match, regardless of identity; the identity
     * check only short-circuits comparing an instance with itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WeekDays) return false

        if (sunday != other.sunday) return false
        if (monday != other.monday) return false
        if (tuesday != other.tuesday) return false
        if (wednesday != other.wednesday) return false
        if (thursday != other.thursday) return false
        if (friday != other.friday) return false
        if (saturday != other.saturday) return false

        return true
    }

    /**
     * Folds the seven flags with multiplier 31, starting from Sunday, over the same fields that
     * equals compares, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = sunday.hashCode()
        result = 31 * result + (monday.hashCode())
        result = 31 * result + (tuesday.hashCode())
        result = 31 * result + (wednesday.hashCode())
        result = 31 * result + (thursday.hashCode())
        result = 31 * result + (friday.hashCode())
        result = 31 * result + (saturday.hashCode())
        return result
    }

    /**
     * Joins the abbreviations of enabled days in Sunday-to-Saturday order with commas and no
     * spaces; for example, Sunday and Saturday enabled gives "Su,Sa". With no day enabled, the
     * result is an empty string.
     */
    override fun toString(): String {
        val list = arrayListOf<String>()
        if (sunday) list.add("Su")
        if (monday) list.add("Mo")
        if (tuesday) list.add("Tu")
        if (wednesday) list.add("We")
        if (thursday) list.add("Th")
        if (friday) list.add("Fr")
        if (saturday) list.add("Sa")

        return list.joinToString(separator = ",")
    }
}
