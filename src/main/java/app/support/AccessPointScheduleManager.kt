/*
 * Builds a weekly access summary and a current access state for one BmxAccessPoint. The init block
 * first derives today's two-letter day code. It then turns accessSchedule into TimeWindow objects
 * and fills one RecurringAccessTime row per weekday, which it writes back to the access point.
 * Finally it sets status: an active reservation wins, and otherwise computeStatus,
 * calculateNextStatus and findActiveRange turn the schedule into a ScheduleStatus that is mapped
 * to an AccessWindow. The order is needed because populateSchedule reads weekdays before status
 * evaluation rotates that same list in place, and every filter reads currentDay.
 */
package app.support

import android.content.Context
import analytics.events.compareToToday
import analytics.events.startOfToday
import app.bmx.AccessWindow
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxTimeRestriction
import com.elnorel.elnorel.model.domain.BmxWeekday
import app.datetime.DateFormatter
import app.schedule.RecurringAccessTime
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class AccessPointScheduleManager(
    private val bmxAccessPoint: BmxAccessPoint,
    private val canOverride: Boolean,
    private val context: Context = ElnoRelApplication.getInstance().applicationContext
) {
    /**
     * Assigned by updateStatus from init on every branch, so it is set once construction finishes.
     */
    lateinit var status: AccessWindow

    /**
     * Starts in BmxWeekday.values() order; calculateNextStatus rotates it in place so that it
     * begins the day after currentDay and ends on currentDay.
     */
    private var weekdays: MutableList<BmxWeekday> = BmxWeekday.values().toMutableList()
    /**
     * Rows are appended by populateSchedule and never cleared, so each call adds another set of
     * rows.
     */
    private val scheduleRows = arrayListOf<RecurringAccessTime>()
    /**
     * Two lowercase letters from currentDayCode, compared case-insensitively against iso8601Symbol
     * by filterByDay.
     */
    private var currentDay = ""

    // Helper function for date validation
    private fun isDateInRange(date: Date?): Boolean {
        // Both bounds are inclusive, and null counts as out of range.
        return date != null && !date.before(MIN_DATE) && !date.after(MAX_DATE)
    }

    /**
     * For one day symbol, collects one text per window whose permissions include that exact
     * symbol. An active window gives the all-day text; any other window gives "start - end" from
     * secondarySession to primarySession. A window with a date outside MIN_DATE..MAX_DATE is
     * logged and left out, and a day with no entries gets the single closed text.
     */
    private fun describeSchedule(
        schedule: List<TimeWindow>,
        day: String,
    ): List<String> {
        val timeRanges = arrayListOf<String>()

        schedule.forEach {
            if (it.permissions.map { bmxWeekday -> bmxWeekday.iso8601Symbol }
                    .contains(day)) {
                if (it.isActive) {
                    timeRanges.add(context.getString(R.string.panel_access_schedule_access_all_day))
                } else {
                    // The start comes from secondarySession and the end from primarySession,
                    // matching how findActiveRange and calculateNextStatus read a window's start.
                    val fromDate = it.secondarySession.getTime()
                    val toDate = it.primarySession.getTime()

                    // Validate dates before formatting
                    if (isDateInRange(fromDate) && isDateInRange(toDate)) {
                        timeRanges.add(
                            "${fromDate?.let { DateFormatter.formatTime(it) } ?: "Unknown"} - " +
                                    "${toDate?.let { DateFormatter.formatTime(it) } ?: "Unknown"}"
                        )
                    } else {
                        Logger2.error(
                            "DATE_VALIDATION",
                            "Invalid date detected: From: $fromDate, To: $toDate"
                        )
                    }
                }
            }
        }
        if (timeRanges.isEmpty()) {
            timeRanges.add(context.getString(R.string.fragment_panel_closed))
        }
        return timeRanges
    }

    /**
     * One IllegalArgumentException from any entry makes the non-local return discard the whole
     * list. Callers then see an empty schedule: every day reads closed, and calculateNextStatus
     * yields Past.
     */
    private fun toRestrictions(restrictions: List<BmxTimeRestriction>): List<TimeWindow> {
        return restrictions.map {
            try {
                TimeWindow(
                    from = TimeOfDay(it.from),
                    to = TimeOfDay(it.to),
                    weekdays = it.weekdays
                )
            } catch (e: java.lang.IllegalArgumentException) {
                Logger2.error("AccessPointStateManager", e.message)
                return emptyList()
            }
        }.toList()
    }

    /**
     * Returns Unscheduled if any window is active or has a positive fromToday and a negative
     * toToday. Otherwise it picks the first window in list order whose start is later than now,
     * not the earliest one, and reports it as InFuture for today. It returns null for an empty
     * list, or when nothing is left today, so the caller goes on to later days.
     */
    private fun findActiveRange(
        schedule: List<TimeWindow>,
        current: Date,
    ): ScheduleStatus? {
        if (schedule.isEmpty()) {
            return null
        }
        val now = TimeOfDay(current)
        schedule.forEach {
            val fromToday = it.secondarySession.getTime().compareToToday()
            val toToday = it.primarySession.getTime().compareToToday()

            when {
                // Active now: current time is between FROM and TO values
                it.isActive || (fromToday!! > 0 && toToday!! < 0) -> return ScheduleStatus.Unscheduled
            }
        }
        return schedule.firstOrNull { it.secondarySession.compareTo(now) > 0 }?.let {
            ScheduleStatus.InFuture(
                it.secondarySession,
                BmxWeekday.fromDate(current)
            )
        }
    }

    /**
     * Returns null when there are no reservations. Otherwise the Date from startOfToday() is
     * tested against the inclusive start..end range, and the own-reservation flag defaults to
     * false when it is null.
     */
    private fun reservationStatus(): AccessWindow? {
        return bmxAccessPoint.reservations?.let {
            val from = it.getStartsAt()
            val to = it.getEndsAt()
            val currentDate = Calendar.getInstance().startOfToday().time
            val dateRange = from.time..to.time

            if (dateRange.contains(currentDate)) {
                AccessWindow.Reserved(
                    it.getIsOwnReservation() ?: false,
                    from.time.time,
                    to.time.time
                )
            } else {
                null
            }
        }
    }

    /**
     * No restrictions means Past. Otherwise the schedule is evaluated as of startOfToday, the
     * current time in the building's zone.
     */
    private fun computeStatus(restrictions: List<BmxTimeRestriction>): ScheduleStatus {
        if (restrictions.isEmpty()) {
            return ScheduleStatus.Past
        }
        // Besides its result, each call rotates weekdays through calculateNextStatus.
        return calculateNextStatus(
            toRestrictions(restrictions),
            Calendar.getInstance().startOfToday().time
        )
    }

    /**
     * Reads doorOpenSchedules, not accessSchedule. It returns true only when that list is
     * non-null, non-empty and evaluates to Unscheduled.
     */
    private fun isAccessibleNow(): Boolean {
        bmxAccessPoint.doorOpenSchedules?.let {
            if (it.isEmpty()) {
                return false
            }
            return computeStatus(it) is ScheduleStatus.Unscheduled
        }
        return false
    }

    init {
        // Must run before populateSchedule and updateStatus, which both depend on currentDay
        // through filtering and rotation.
        currentDay = currentDayCode()
        // When accessSchedule is null, no rows are built and recurringAccessTimes is left as it
        // was.
        bmxAccessPoint.accessSchedule?.apply {
            populateSchedule(
                toRestrictions(restrictions = this),
                weekdays
            )
        }
        updateStatus()
    }

    /**
     * A reservation covering today short-circuits the schedule check entirely.
     */
    private fun updateStatus() {
        // First check for active reservations
        reservationStatus()?.let {
            status = it
            return
        }

        // Then check for scheduled status
        val calculatedStatus =
            computeStatus(bmxAccessPoint.accessSchedule ?: emptyList())

        when (calculatedStatus) {
            is ScheduleStatus.Unscheduled -> {
                // Door is accessible/unlocked right now
                status = AccessWindow.Open(
                    isAlwaysOpen = canOverride && isAccessibleNow()
                )
            }

            is ScheduleStatus.InFuture -> {
                // Door closed and opens in future
                status = AccessWindow.Closed(
                    opensAt = calculatedStatus.day.toClosestCalendarDay(calculatedStatus.time).timeInMillis
                )
            }

            else -> {
                // Door closed and no upcoming access
                status = AccessWindow.Closed(opensAt = 0L)
            }
        }
    }

    // Filter timeblocks by day code
    private fun filterByDay(
        timeBlocks: List<TimeWindow>,
        day: String,
    ): List<TimeWindow> {
        // Matches are case-insensitive in the default locale and keep their input order, which
        // later code relies on when it takes the first entry.
        val filtered = arrayListOf<TimeWindow>()

        timeBlocks.forEach {
            if (it.permissions.map { perm -> perm.iso8601Symbol.lowercase(Locale.getDefault()) }
                    .contains(day.lowercase(Locale.getDefault()))) {
                filtered.add(it)
            }
        }
        return filtered
    }

    // Process schedule for all days
    fun populateSchedule(
        schedule: List<TimeWindow>,
        bmxWeekday: List<BmxWeekday>,
    ) {
        // Handle empty schedule case
        if (schedule.isEmpty()) {
            // Gives the same closed text that describeSchedule would produce for every day of an
            // empty schedule.
            bmxWeekday.forEach {
                scheduleRows.add(
                    RecurringAccessTime(
                        it.iso8601Symbol,
                        listOf(
                            context.getString(R.string.fragment_panel_closed)
                        )
                    )
                )
            }
        } else {
            bmxWeekday.forEach {
                scheduleRows.add(
                    RecurringAccessTime(
                        it.iso8601Symbol,
                        describeSchedule(schedule, it.iso8601Symbol)
                    )
                )
            }
        }

        // Only an empty bmxWeekday list, with no earlier rows, leaves recurringAccessTimes
        // untouched.
        if (scheduleRows.isNotEmpty()) {
            bmxAccessPoint.recurringAccessTimes = scheduleRows.toMutableList()
        }
    }

    private fun currentDayCode(): String {
        // Uses the English short day name so the code is independent of the device language, for
        // example "Wed" becomes "we". A null name gives "unknown", which matches no weekday.
        val dayName = Calendar.getInstance().startOfToday()
            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)?.lowercase(
                Locale.getDefault()
            ) ?: "unknown"
        return if (dayName.length >= 2) dayName.substring(0, 2) else dayName
    }

    /**
     * Mutates the given list and returns the same instance. For a Monday-to-Sunday list with
     * Wednesday as currentDay, firstHalf is Monday to Wednesday; those days are removed and
     * appended, giving Thursday to Wednesday. Once currentDay is last, a later call leaves the
     * order unchanged. If currentDay is not found, the index is -1, firstHalf is empty and nothing
     * moves.
     */
    private fun rotateWeekdays(
        weekdays: MutableList<BmxWeekday>,
        currentDay: String,
    ): MutableList<BmxWeekday> {
        val days = weekdays.map { it.iso8601Symbol.lowercase(Locale.getDefault()) }.toList()
        val currentDayIndex = days.indexOf(currentDay)
        val firstHalf = weekdays.subList(0, currentDayIndex + 1).toMutableList()

        // Remove days we're moving to the end
        weekdays.iterator().let { iterator ->
            while (iterator.hasNext()) {
                if (firstHalf.contains(iterator.next())) {
                    iterator.remove()
                }
            }
        }

        // Move first half to the end
        weekdays.addAll(firstHalf)

        return weekdays
    }

    /**
     * Evaluates transitions and returns current access status.
     *
     * @param schedule List of time restrictions to evaluate
     * @param date Current time to check against schedule
     * @return ScheduleStatus Access status
     */
    fun calculateNextStatus(
        schedule: List<TimeWindow>,
        date: Date,
    ): ScheduleStatus {
        // Only today's windows are checked against the clock; date is used nowhere else.
        val currentDaySchedule = filterByDay(schedule, currentDay)
        weekdays = rotateWeekdays(weekdays, currentDay)

        // Check for current day activity window
        findActiveRange(currentDaySchedule, date)?.let {
            return it
        }

        // Check other days starting from next
        weekdays.forEach { bmxWeekday ->
            filterByDay(schedule, bmxWeekday.iso8601Symbol).apply {
                // Found activity on the specific day
                if (this.isNotEmpty()) {
                    return ScheduleStatus.InFuture(
                        time = this[0].secondarySession,
                        day = bmxWeekday
                    )
                }
            }
        }
        // No upcoming activity found
        return ScheduleStatus.Past
    }

    companion object {
        /**
         * Inclusive bounds for isDateInRange, built in the default time zone. MAX_DATE is midnight
         * at the start of its day, so later times on that day fall outside.
         */
        private val MIN_DATE = GregorianCalendar(2000, Calendar.JANUARY, 1).time
        private val MAX_DATE = GregorianCalendar(2100, Calendar.DECEMBER, 31).time
    }
}
