/*
 * Turns a device's weekly time restrictions into dated intervals and answers schedule questions
 * from them: whether access is allowed now, when access next opens or closes, and display text for
 * the week. Each restriction's weekday and HH:mm times are placed on a fixed reference week,
 * 2020-06-01 (a Monday) through 2020-06-07, and shifted from the selected unit's time zone into
 * device time, so comparisons use only weekday and time of day. The lazily built interval list is
 * the shared state that all the queries read. isAvailableNow also sets or clears
 * activeReservation, which timeCurrentReservationEnds reads, so it must run first for that text to
 * be current.
 */
package com.elnorel.elnorel.api

import android.content.Context
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.domain.model.ReservationOwner
import com.elnorel.elnorel.model.dto.ITimeRestrictionsDevice
import app.support.TimeFormatUtils
import com.elnorel.elnorel.utils.Logger2
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Model that implements time restrictions logic
 */
open class TimeRestrictionsDevice : Device(), ITimeRestrictionsDevice {

    /**
     * Returns one (weekday title, times text) pair per day with access, Monday first. Days without
     * intervals are left out, and a day with any full-day interval shows only the all-day text.
     */
    override fun accessSchedule(context: Context): List<Pair<String, String>> {
        val resultList = mutableListOf<Pair<String, String>>()
        for ((position, weekDay) in fullWeekDaysList.withIndex()) {
            val accessTimeEntityList = availabilityIntervalList.filter { it.dayOfWeek == weekDay }
            val hasFullDay = accessTimeEntityList.any { it.isFullDayAccess == true }

            val weekDayTitle = when (position) {
                0 -> context.getString(R.string.fragment_panel_availability_monday)
                1 -> context.getString(R.string.fragment_panel_availability_tuesday)
                2 -> context.getString(R.string.fragment_panel_availability_wednesday)
                3 -> context.getString(R.string.fragment_panel_availability_thursday)
                4 -> context.getString(R.string.fragment_panel_availability_friday)
                5 -> context.getString(R.string.fragment_panel_availability_saturday)
                6 -> context.getString(R.string.fragment_panel_availability_sunday)
                else -> ""
            }

            if (hasFullDay) {
                val accessAllDay = ElnoRelApplication.getInstance()
                    .getString(R.string.panel_access_schedule_access_all_day)
                resultList.add(weekDayTitle to accessAllDay)
                continue
            }

            if (accessTimeEntityList.isEmpty()) continue

            val stringTimes = StringBuilder()
            // Lays times out two per line. With three intervals the text is "a - b,   c - d,\ne -
            // f   ", because an even index is followed by three spaces and an odd index by a
            // newline unless it is last.
            for ((index, accessEntity) in accessTimeEntityList.withIndex()) {
                stringTimes.run {
                    append(getTimeFromDate(accessEntity.openDate))
                    append(" - ")
                    append(getTimeFromDate(accessEntity.closeDate))
                    if (index < accessTimeEntityList.size - 1) {
                        append(",")
                    }
                    if (index % 2 == 1) {
                        if (index < accessTimeEntityList.size - 1) {
                            append("\n")
                        }
                    } else {
                        append("   ")
                    }
                }
            }
            resultList.add(weekDayTitle to stringTimes.toString())
        }
        return resultList
    }

    /**
     * Places a weekday and "HH:mm" time on the reference week: "tue" with "09:00" parses as
     * 2020-06-02 09:00 in the device zone, and then the time-zone difference is added.
     */
    private fun generateDate(dayOfWeek: String?, time: String?): Date {
        val weekDayNum = fullWeekDaysList.indexOf(dayOfWeek?.lowercase()) + 1
        val dayWithWeekNum = "2020-06-0$weekDayNum $time"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val date = sdf.parse(dayWithWeekNum)
        // With the device at UTC+2 and the unit at UTC+0 the shift is +2 h, so a unit time of
        // 09:00 becomes a Date showing 11:00 on the device, the same instant as 09:00 at the unit.
        date.time = convertDateWithPanelTimeZone(date)
        return date
    }

    /**
     * The delegate is transient, so serializers that honour that modifier skip the cached list.
     * The list is built once, on first read, from timeRestrictions and is not rebuilt if they
     * change later.
     */
    @delegate:Transient
    private val availabilityIntervalList: ArrayList<TimeRestrictionEntity> by lazy {
        val entities = arrayListOf<TimeRestrictionEntity>()
        // Makes one entity per (restriction, weekday) pair and skips null restrictions. A
        // restriction listing three weekdays yields three entities with the same times.
        timeRestrictions?.forEach { item ->
            item?.weekdays?.forEach { weekDay ->
                val isAllDayAccess =
                    item.openTime == "00:00" && item.closeTime == "00:00"
                val openDate = generateDate(weekDay, item.openTime)
                val closeDate = generateDate(weekDay, item.closeTime)
                entities.add(
                    TimeRestrictionEntity(
                        dayOfWeek = weekDay,
                        openDate = openDate,
                        closeDate = closeDate,
                        isFullDayAccess = isAllDayAccess
                    )
                )
            }
        }
        entities
    }

    /**
     * True only when there are exactly seven entities and each is full-day, for example one
     * 00:00-00:00 restriction listing all seven weekdays.
     */
    override fun isDoorAlwaysOpen(): Boolean = availabilityIntervalList.size == 7 &&
            availabilityIntervalList.all { it.isFullDayAccess == true }

    override fun isAvailableNow(): Pair<Boolean, ReservationOwner?> {
        val calendar = Calendar.getInstance()
        // Maps Calendar's Sunday=1..Saturday=7 onto the Monday-first reference week. Sunday gives
        // (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1, and Saturday gives (7+5)%7+1 = 6.
        val weekDayNum = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // Device time now on the same reference week as the intervals, at second 30 so the
        // opening minute counts as inside and the closing minute as outside.
        val nowOnWeek = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(
            "2020-06-0$weekDayNum ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"
        )!!.time + 30_000L
        val dayMillis = 24 * 60 * 60 * 1000L
        // Checking now one week earlier and one week later catches intervals that wrap past
        // Sunday. A Sunday 22:00-02:00 interval runs from June 7 22:00 to June 8 02:00, and Monday
        // 01:00 (June 1) matches through its copy at June 8 01:00.
        val nowOnWeeks = listOf(nowOnWeek - 7 * dayMillis, nowOnWeek, nowOnWeek + 7 * dayMillis)
        var isAccessAllowed = false

        // Any one matching interval grants access. Entries missing a date are skipped.
        availabilityIntervalList.forEach { accessTimeDateModel ->
            val open = accessTimeDateModel.openDate?.time ?: return@forEach
            var close = accessTimeDateModel.closeDate?.time ?: return@forEach
            // A close at or before the open, and any full day, ends on the following day.
            if (accessTimeDateModel.isFullDayAccess == true || close <= open) close += dayMillis
            if (nowOnWeeks.any { it in open until close }) {
                isAccessAllowed = true
            }
        }

        // Check if today has reservation time
        var reservationOwner: ReservationOwner? = null
        // Later reservations overwrite earlier results, so the last matching one decides, and
        // reservationOwner is the owner of that reservation.
        reservationTimeRestrictions.forEach {
            it?.timeSpans?.forEach { reservation ->
                val openTime = reservation.startTime
                val closeTime = reservation.endTime

                // Uses whichever isInTimeInterval overload fits the span's start and end types.
                // Both count the start as inside and the end as outside.
                if (isInTimeInterval(openTime, closeTime)) {
                    reservationOwner = it.reservationOwner
                    // Only an OTHER_TENANT span that blocks normal access denies entry, and that
                    // span is recorded as activeReservation. Any other owner, or a non-blocking
                    // span, grants access even outside the weekly schedule.
                    isAccessAllowed = when (reservationOwner) {
                        ReservationOwner.OTHER_TENANT -> {
                            if (reservation.blocksNormalAccess) {
                                activeReservation = reservation
                                false
                            } else {
                                true
                            }
                        }
                        else -> {
                            true
                        }
                    }
                }
            }
        }

        // Because of this clearing, activeReservation can be non-null after this call only when
        // access ends up denied.
        if (isAccessAllowed) {
            activeReservation = null
        }
        return Pair(isAccessAllowed, reservationOwner)
    }

    /**
     * Returns the next closing as a reference-week Date, so only its weekday and time of day carry
     * meaning. Returns null when there are no restrictions or no day has a suitable interval.
     */
    @Throws(ParseException::class)
    override fun nextTimeCalendarClose(): Date? {
        timeRestrictions ?: return null

        val currentCalendar = Calendar.getInstance()
        val currentDate = currentCalendar.time
        // English short names, lowercased, give "mon".."sun", which match the fullWeekDaysList
        // entries.
        val today = SimpleDateFormat("EE", Locale.ENGLISH).format(currentDate.time).lowercase()
        val hours = currentCalendar.get(Calendar.HOUR_OF_DAY)
        val minutes = currentCalendar.get(Calendar.MINUTE)

        val sortedDays = sortDaysOfWeekFromToday(today)

        var nextOpenTime: Date? = null
        // Puts now on the reference week without the unit time-zone shift, because the interval
        // dates are already in device time.
        val dayWithWeekNum =
            "2020-06-0${fullWeekDaysList.indexOf(today) + 1} $hours:$minutes"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val timeToday = sdf.parse(dayWithWeekNum)

        Calendar.getInstance().run {
            time = timeToday
        }

        if (availabilityIntervalList.isNotEmpty()) {
            // Walks the days from today onward. Today accepts only an interval whose close time of
            // day is later than now, and any other day takes its first interval in list order. If
            // today's intervals have all closed and no other day has one, the result stays null.
            for (day in sortedDays) {
                val accessForDay = availabilityIntervalList.filter { it.dayOfWeek == day }
                val closestOpen = accessForDay.find {
                    day == today && firstBeforeSecondTime(timeToday, it.closeDate)
                }
                if (closestOpen != null) {
                    nextOpenTime = closestOpen.closeDate
                    break
                }
                val anotherDay = accessForDay.find { day != today }
                if (anotherDay != null) {
                    nextOpenTime = anotherDay.closeDate
                    break
                }
            }
        }
        if (nextOpenTime == null) {
            // In case of invalid data
            Logger2.d(
                "nextTimeClose",
                "can't get soonest open time. Today $today. availabilityIntervalList size ${availabilityIntervalList.size}"
            )
        }

        return nextOpenTime
    }

    /**
     * Runs the same search as nextTimeCalendarClose but on opening times, and falls back to
     * today's first opening when nothing else is found.
     */
    @Throws(ParseException::class)
    override fun nextTimeCalendarOpens(): Date? {
        timeRestrictions ?: return null

        val currentCalendar = Calendar.getInstance()
        val currentDate = currentCalendar.time
        val today = SimpleDateFormat("EE", Locale.ENGLISH).format(currentDate.time).lowercase()
        val hours = currentCalendar.get(Calendar.HOUR_OF_DAY)
        val minutes = currentCalendar.get(Calendar.MINUTE)

        val sortedDays = sortDaysOfWeekFromToday(today)

        var nextOpenTime: Date? = null
        val dayStringToCheck =
            "2020-06-0${fullWeekDaysList.indexOf(today) + 1} $hours:$minutes"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val timeToday = sdf.parse(dayStringToCheck)

        Calendar.getInstance().run {
            time = timeToday
        }

        if (availabilityIntervalList.isNotEmpty()) {
            for (day in sortedDays) {
                val accessForDay = availabilityIntervalList.filter { it.dayOfWeek == day }
                val closestOpen = accessForDay.find {
                    day == today && firstBeforeSecondTime(timeToday, it.openDate)
                }
                if (closestOpen != null) {
                    nextOpenTime = closestOpen.openDate
                    break
                }
                val anotherDay = accessForDay.find { day != today }
                if (anotherDay != null) {
                    nextOpenTime = anotherDay.openDate
                    break
                }
            }
            // Today's intervals have all opened already, so the next opening is the same weekday next week.
            if (nextOpenTime == null) {
                nextOpenTime = availabilityIntervalList.find { it.dayOfWeek == today }?.openDate
            }
        }
        if (nextOpenTime == null) {
            Logger2.d(
                "nextTimeOpens",
                "can't get soonest open time. Today $today. availabilityIntervalList size ${availabilityIntervalList.size}"
            )
        }
        return nextOpenTime
    }

    /**
     * Builds "<opens-at text> hh:mma Weekday", or "" when there are no restrictions or no next
     * opening. The weekday name is right because each reference-week date falls on the weekday it
     * stands for.
     */
    @Throws(ParseException::class)
    override fun nextTimeOpens(): String {
        timeRestrictions ?: return ""
        val nextCalendarOpen = nextTimeCalendarOpens()
        var nextOpen = ""

        if (nextCalendarOpen != null) {
            val sdf = SimpleDateFormat("EEEE", Locale.getDefault())
            val nextDay = sdf.format(nextCalendarOpen)
            nextOpen =
                "${ElnoRelApplication.getInstance().getString(R.string.panel_next_time_opens_opens_at)} ${
                    getTimeFromDate(
                        nextCalendarOpen
                    )
                } $nextDay"
        }

        return nextOpen
    }

    /**
     * Describes when the blocking reservation recorded by isAvailableNow ends. It picks the
     * "today" text when its endTime is today and the "tomorrow" text for any other day, and
     * returns "" when none is recorded.
     */
    override fun timeCurrentReservationEnds(): String {
        var resultString: String? = null
        // A local copy lets the null check smart-cast the property.
        val activeReservation = this.activeReservation
        if (activeReservation != null) {
            val isToday = TimeFormatUtils.isToday(activeReservation.endTime)
            val stringRes: Int = if (isToday) {
                R.string.old_panel_reservation_reopens_today_at
            } else {
                R.string.old_panel_reservation_reopens_tomorrow_at
            }
            resultString =
                ElnoRelApplication.getInstance().getString(
                    stringRes,
                    activeReservation?.let { TimeFormatUtils.formatTimestamp(it.endTime) }
                )
        }
        return resultString ?: ""
    }

    /**
     * Compares "HH:mm" strings against now on one fixed date. With now at second 30 and both
     * comparisons strict, 09:00-17:00 matches from 09:00 through 16:59. A span whose end is at or
     * before its start, such as 22:00-02:00, never matches, and an unparseable time is logged and
     * returns false.
     */
    private fun isInTimeInterval(fromStr: String?, toStr: String?): Boolean {
        var result = false
        if (fromStr.isNullOrEmpty() || toStr.isNullOrEmpty()) return false

        try {
            // Get the current time
            val currentTime = Calendar.getInstance()
            val hours = currentTime.get(Calendar.HOUR_OF_DAY)
            val minutes = currentTime.get(Calendar.MINUTE)

            // Convert to date
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val from = sdf.parse(
                "2020-10-10 $fromStr:00"
            )
            val to = sdf.parse(
                "2020-10-10 $toStr:00"
            )
            val refTime = sdf.parse(
                "2020-10-10 $hours:$minutes:30"
            )
            if (from?.before(refTime) == true && refTime?.before(to) == true) {
                result = true
            }
        } catch (e: Exception) {
            Logger2.d(
                "isInTimeInterval",
                "can't parse time. From $fromStr, to $toStr"
            )
        }
        return result
    }

    /**
     * A half-open [from, to) check of the current epoch milliseconds, so the end instant itself
     * counts as outside.
     */
    private fun isInTimeInterval(fromTimeMillis: Long, toTimeMillis: Long): Boolean {
        val nowMills = Date().time
        return nowMills >= fromTimeMillis && nowMills < toTimeMillis
    }

    // region date help functions
    private fun sortDaysOfWeekFromToday(today: String): ArrayList<String> {
        // Rotates the week so it starts at today: the days from today to Sunday, then the whole
        // week appended, with distinct dropping the repeats. "fri" gives fri, sat, sun, mon, tue,
        // wed, thu.
        val result = ArrayList<String>()
        var currentIndex = fullWeekDaysList.indexOf(today)
        while (currentIndex < fullWeekDaysList.size) {
            result.add(fullWeekDaysList[currentIndex])
            currentIndex++
        }
        fullWeekDaysList.forEach {
            result.add(it)
        }
        return ArrayList(result.distinct())
    }

    /**
     * If second date is after to first
     * ignore everything except hours and minutes of date
     *
     * @param date - to ensure after
     * @param dateAfter - return true if this date is after of first
     */
    private fun firstBeforeSecondTime(date: Date?, dateAfter: Date?): Boolean {
        // Compares only hour and minute in the device zone, and strictly: 09:30 against 09:45 is
        // true, and 09:45 against 09:45 is false. The date part is ignored, so reference-week
        // dates compare against any day.
        val first = Calendar.getInstance()
        val second = Calendar.getInstance()

        first.time = date
        second.time = dateAfter

        val firstHours = first.get(Calendar.HOUR_OF_DAY)
        val firstMinutes = first.get(Calendar.MINUTE)
        val secondHours = second.get(Calendar.HOUR_OF_DAY)
        val secondMinutes = second.get(Calendar.MINUTE)

        return firstHours < secondHours || (firstHours == secondHours && firstMinutes < secondMinutes)
    }

    /**
     * Returns the difference in ms between the device time zone offset
     * and the selected unit's time zone offset
     */
    private fun getTimeZoneOffset(): Int {
        // Takes offsets at the current instant, so each zone's present daylight-saving state
        // applies to every reference-week date. Without a selected unit time zone the result is 0.
        val defaultOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
        var currentOffset = defaultOffset
        User.getSelectedUnit()?.timeZone?.let { currentOffset = it.getOffset(System.currentTimeMillis()) }
        return defaultOffset - currentOffset
    }

    private fun convertDateWithPanelTimeZone(date: Date): Long =
        date.time + getTimeZoneOffset()

    /**
     * Formats in the device zone and default locale, which is the zone the shifted interval dates
     * were built for.
     */
    private fun getTimeFromDate(date: Date?): String {
        // This gives 12-hour display text such as "09:30pm".
        return SimpleDateFormat("hh:mma").format(date).lowercase()
    }
    // endregion

    companion object {
        /**
         * Index order is Monday first and matches the reference week, so index + 1 is the day of
         * June 2020 used by every date built here.
         */
        @delegate:Transient
        val fullWeekDaysList: ArrayList<String> by lazy {
            arrayListOf(
                "mon",
                "tue",
                "wed",
                "thu",
                "fri",
                "sat",
                "sun",
            )
        }
    }

    /**
     * One weekday's interval on the reference week, with dates already in device time.
     * isFullDayAccess is true when both times were "00:00", and isAvailableNow treats such an
     * entry's close as the next midnight.
     */
    data class TimeRestrictionEntity(
        val dayOfWeek: String? = null,
        val openDate: Date? = null,
        val closeDate: Date? = null,
        val isFullDayAccess: Boolean? = null,
    )
}
