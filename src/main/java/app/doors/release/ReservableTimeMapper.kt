/*
 * Builds one month of bookable time slots for an amenity in a given time zone. For each calendar
 * day, findDayBounds works out the open span from the weekday time restrictions, using
 * restrictionBounds and parseTimeRange. buildTimeslots then cuts that span into slots of the
 * amenity's scheduling increment. A slot is marked unavailable when its midpoint falls inside any
 * booking range.
 */
package app.doors.release

import analytics.events.clearTime
import analytics.events.startOfMonth
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxPanelTimeRestrictions
import com.elnorel.elnorel.model.domain.BmxReservableTime
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object ReservableTimeMapper {

    /**
     * Keys are Calendar DAY_OF_WEEK constants. The values are compared with the lowercased weekday
     * strings of each restriction.
     */
    private val weekdayNames = mapOf(
        Calendar.MONDAY to "mon",
        Calendar.TUESDAY to "tue",
        Calendar.WEDNESDAY to "wed",
        Calendar.THURSDAY to "thu",
        Calendar.FRIDAY to "fri",
        Calendar.SATURDAY to "sat",
        Calendar.SUNDAY to "sun",
    )

    /** Builds a [BmxReservableMonth] from amenity and month range. */
    fun buildReservableMonth(
        amenity: BmxAmenitySpace,
        month: Calendar,
        ranges: List<BmxReservableTime>,
        timeZone: TimeZone,
    ): BmxReservableMonth {
        // The scheduling increment is in seconds, so 1800 gives 1,800,000 ms slots. With zero or a
        // negative size, the slot loop in buildTimeslots would never move forward, so an empty
        // month is returned instead.
        val slotSize = TimeUnit.SECONDS.toMillis(amenity.schedulingIncrement.toLong())
        if (slotSize <= 0L) {
            return BmxReservableMonth(emptyList())
        }

        // The day is forced to 1, so today's day of month, such as 31, cannot spill into the next
        // month when the target month is shorter.
        val monthStart = Calendar.getInstance(timeZone).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.YEAR, month.get(Calendar.YEAR))
            set(Calendar.MONTH, month.get(Calendar.MONTH))
        }.startOfMonth()

        // This is 28 to 31, depending on the month and leap year. It sets both the loop count and
        // the list capacity.
        val daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = ArrayList<BmxReservableDay>(daysInMonth)
        // Working on a clone leaves monthStart untouched. The iterator moves forward one day per
        // pass at the end of the loop.
        val iterator = monthStart.clone() as Calendar

        repeat(daysInMonth) {
            val dayStart = iterator.clone() as Calendar
            // Null restrictions count as none, which makes the whole day, from midnight to
            // midnight, bookable.
            val (periodStart, periodEnd) = findDayBounds(iterator, amenity.timeRestrictions ?: emptyList())

            val timeslots = buildTimeslots(
                start = periodStart,
                end = periodEnd,
                slotSize = slotSize,
                bookings = ranges,
            )
            days.add(
                BmxReservableDay(
                    day = dayStart.clearTime(),
                    timeSlots = timeslots,
                )
            )
            // On the last pass this rolls into the next month, which is harmless because the loop
            // then ends.
            iterator.add(Calendar.DAY_OF_MONTH, 1)
        }
        return BmxReservableMonth(days)
    }

    private fun buildTimeslots(
        start: Calendar,
        end: Calendar,
        slotSize: Long,
        bookings: List<BmxReservableTime>,
    ): List<BmxReservableTimeslot> {
        // The current time is read once per day, so every slot of that day is compared with the
        // same instant.
        val now = System.currentTimeMillis()
        val result = ArrayList<BmxReservableTimeslot>()
        var slotStart = start.timeInMillis
        val rangeEnd = end.timeInMillis
        // The last slot is cut short at the end of the range: 09:00–10:45 with 30-minute slots
        // gives 09:00, 09:30, 10:00 and then 10:30–10:45.
        while (slotStart < rangeEnd) {
            val slotBegin = start.clone() as Calendar
            slotBegin.timeInMillis = slotStart
            val slotEnd = minOf(slotStart + slotSize, rangeEnd)
            val slotStop = start.clone() as Calendar
            slotStop.timeInMillis = slotEnd
            // A slot counts as taken when its midpoint lies in a booking, with both ends included.
            // For the slot 10:00–10:30, the midpoint is 10:15: a booking from 10:00 to 10:20
            // blocks it, but one from 10:20 to 11:00 does not.
            val midpoint = slotStart + (slotEnd - slotStart) / 2
            val slotTaken = bookings.any { booking ->
                val bookingStart = maxOf(booking.startsAt.timeInMillis, now)
                val bookingEnd = booking.endsAt.timeInMillis
                midpoint in bookingStart..bookingEnd
            }
            result.add(
                BmxReservableTimeslot(
                    start = slotBegin,
                    end = slotStop,
                    isAvailable = !slotTaken,
                )
            )
            slotStart = slotEnd
        }
        return result
    }

    private fun findDayBounds(
        dayInMonth: Calendar,
        timeRestrictions: List<BmxPanelTimeRestrictions>,
    ): Pair<Calendar, Calendar> {
        // The default span runs from the start of this day to the same time one day later.
        val startDay = (dayInMonth.clone() as Calendar).clearTime()
        val endDay = startDay.clone() as Calendar
        endDay.add(Calendar.DAY_OF_MONTH, 1)

        val dayName = weekdayNames[dayInMonth.get(Calendar.DAY_OF_WEEK)]
            ?: return Pair(startDay, endDay)

        // Only restrictions whose weekday list holds this day's name, ignoring case, are kept. A
        // null list or null entries never match, and restrictions whose times do not parse are
        // dropped.
        val bounds = timeRestrictions
            .filter { restrictions ->
                restrictions.weekdays?.any { currentDay ->
                    currentDay?.lowercase() == dayName
                } == true
            }
            .mapNotNull { restrictions ->
                restrictionBounds(startDay, endDay, restrictions)
            }

        // When no restriction applies to this weekday, the whole day is open.
        if (bounds.isEmpty()) {
            return Pair(startDay, endDay)
        }

        // Several matching restrictions merge into one span, from the earliest opening to the
        // latest closing, and any gap between them is included. For example, 08:00–12:00 and
        // 14:00–18:00 give 08:00–18:00.
        val start = bounds.minBy { it.first.timeInMillis }.first
        val end = bounds.maxBy { it.second.timeInMillis }.second
        return Pair(start, end)
    }

    private fun restrictionBounds(
        startDay: Calendar,
        endDay: Calendar,
        restrictions: BmxPanelTimeRestrictions,
    ): Pair<Calendar, Calendar>? {
        val startTime = parseTimeRange(restrictions.openTime) ?: return null
        val endTime = parseTimeRange(restrictions.closeTime) ?: return null

        // An opening and a closing time of 00:00 both mean the whole day.
        if (startTime.first == 0 && startTime.second == 0 && endTime.first == 0 && endTime.second == 0) {
            return Pair(startDay, endDay)
        }

        val start = startDay.clone() as Calendar
        start.set(Calendar.HOUR_OF_DAY, startTime.first)
        start.set(Calendar.MINUTE, startTime.second)

        val end = startDay.clone() as Calendar
        end.set(Calendar.HOUR_OF_DAY, endTime.first)
        end.set(Calendar.MINUTE, endTime.second)
        // A closing time at or before the opening time crosses midnight. So 22:00–02:00 ends at
        // 02:00 the next day, and 09:00–09:00 covers 24 hours.
        if (end.timeInMillis <= start.timeInMillis) {
            end.add(Calendar.DAY_OF_MONTH, 1)
        }

        return Pair(start, end)
    }

    /**
     * Only a value with exactly two colon-separated integers, as in "9:30", is accepted.
     * "09:30:00", an empty string or null give null, which drops the restriction.
     */
    private fun parseTimeRange(value: String?): Pair<Int, Int>? {
        if (value == null) return null
        val parts = value.split(":")
        if (parts.size != 2) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        return Pair(hours, minutes)
    }
}
