/*
 * Holds a time range and its weekdays. getPrimarySession returns the end and getSecondarySession
 * the start, and isActive is true only when both are exactly 00:00.
 */
package app.support

import com.elnorel.elnorel.model.domain.BmxWeekday

class TimeWindow(private val from: TimeOfDay, private val to: TimeOfDay, private val weekdays: Set<BmxWeekday>) : UserSessionState {

    override fun getPrimarySession(): TimeOfDay = to

    override fun getSecondarySession(): TimeOfDay = from

    override fun isActive(): Boolean {
        val filterStart = TimeOfDay("00:00")
        return getSecondarySession().compareTo(filterStart) == 0 && getPrimarySession().compareTo(filterStart) == 0
    }

    override fun getPermissions(): Set<BmxWeekday> = weekdays
}
