/*
 * Turns a device's weekly opening rules and reservation spans into access answers and display
 * text. Each weekday rule becomes a TimeRestrictionEntity placed on a fixed reference week, with
 * days 1 to 7 of the month standing for mon to sun, and shifted so that panel-zone times read
 * correctly as phone-local wall clock. isAvailableNow matches the current phone time against those
 * intervals and then lets current reservations override the result, storing any blocking one in
 * activeReservation. timeCurrentReservationEnds reads that field, so its output depends on
 * isAvailableNow having run. The next-open and next-close methods walk the weekdays starting from
 * today.
 */
package com.elnorel.elnorel.model.dto

import android.content.Context

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.ReservationOwner

import app.support.Logger2
import app.support.TenantHolder
import app.support.TimeFormatUtils

import com.elnorel.elnorel.utils.DateFormatter

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone

open class TimeRestrictionsDevice : Device(), ITimeRestrictionsDevice{

    companion object {
       /**
        * Index + 1 gives the reference-week day number used by generateDate and isAvailableNow.
        * The names match the lowercased English "EE" output used to find today.
        */
       @delegate:Transient
       val fullWeekDaysList: ArrayList<String> by lazy { arrayListOf("mon","tue","wed","thu","fri","sat","sun") }
    }

    @delegate:Transient
    private val availabilityIntervalList: ArrayList<TimeRestrictionEntity> by lazy {
        ArrayList<TimeRestrictionEntity>().apply {
            timeRestrictions?.forEach {
                it?.weekdays?.forEach { day ->
                    val isFullDay = it.openTime == "00:00" && it.closeTime == "00:00"
                    val openTime = generateDate(day, it.openTime)
                    val closeTime = generateDate(day, it.closeTime)
                    add(TimeRestrictionEntity(day, openTime, closeTime, isFullDay))
                }
            }
        }
    }

    /**
     * dayOfWeek keeps the raw weekday string. Day lookups compare it case-sensitively against the
     * lowercase names, while generateDate lowercases it only to pick the date.
     */
    data class TimeRestrictionEntity(
            val dayOfWeek: String? = null,
            val openDate: Date? = null,
            val closeDate: Date? = null,
            val isFullDayAccess: Boolean? = null)


    /**
     * Returns at most seven (day label, times) pairs, Monday first. Times are formatted from the
     * shifted dates, so they show panel wall-clock time.
     */
    override fun accessSchedule(context: Context): List<Pair<String, String>> {
        return mutableListOf<Pair<String, String>>().also {
            fullWeekDaysList.forEachIndexed { index, day ->
                val strDay = when(index){
                    0 -> context.getString(R.string.fragment_panel_availability_monday)
                    1 -> context.getString(R.string.fragment_panel_availability_tuesday)
                    2 -> context.getString(R.string.fragment_panel_availability_wednesday)
                    3 -> context.getString(R.string.fragment_panel_availability_thursday)
                    4 -> context.getString(R.string.fragment_panel_availability_friday)
                    5 -> context.getString(R.string.fragment_panel_availability_saturday)
                    6 -> context.getString(R.string.fragment_panel_availability_sunday)
                    else -> ""
                }
                // Intervals are taken in list order, not sorted, so the text lists them in the
                // order the rules gave them.
                val dayAccessList = availabilityIntervalList.filter { it.dayOfWeek == day }
                var isFullDay = false
                var time = ""
                dayAccessList.forEach { interval ->
                    if (interval.isFullDayAccess == true) {
                        isFullDay = true
                    }
                }
                when {
                    isFullDay -> {
                        time = ElnoRelApplication.getInstance().getString(R.string.panel_access_schedule_access_all_day)
                    }
                    dayAccessList.isNotEmpty() -> {
                        // Each interval except the last gets a comma, every second one a line
                        // break (unless last) and the others three spaces. Three intervals A, B, C
                        // give "A,   B,\nC   ".
                        dayAccessList.forEachIndexed { index, interval ->
                            time += "${getTimeFromDate(interval.openDate)} - ${getTimeFromDate(interval.closeDate)}"
                            if (index < dayAccessList.size - 1) {
                                time += ","
                            }

                            if (index % 2 == 1) {
                                if (index < dayAccessList.size - 1) {
                                    time += "\n"
                                }
                            } else {
                                time += "   "
                            }
                        }
                    }
                    else -> {

                    }
                }
                // Days with no intervals produce no pair.
                if (time.isNotEmpty()) {
                    it.add(Pair(strDay, time))
                }
            }
        }
    }

    //Is the device available at this moment?
    override fun isAvailableNow(): Pair<Boolean, ReservationOwner?> {
        //check all device's access time rules
        var isScheduled = false
        val now = Calendar.getInstance()
        // Maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7. Monday gives (2+5)%7+1 = 1
        // and Sunday gives (1+5)%7+1 = 7.
        val weekdayIndex = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // Current phone time on the same reference week as the intervals, at second 30 so the
        // opening minute counts as inside and the closing minute as outside.
        val nowOnWeek = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .parse("2020-06-0$weekdayIndex ${now.get(Calendar.HOUR_OF_DAY)}:${now.get(Calendar.MINUTE)}")!!.time + 30_000L
        val dayMillis = 24 * 60 * 60 * 1000L
        // The shifted intervals can spill past either end of the reference week. Testing now a
        // week earlier and a week later catches those. A Sunday 22:00 to 02:00 interval ends on
        // day 8, and Monday 01:00 plus seven days falls inside it.
        val nowOnWeeks = listOf(nowOnWeek - 7 * dayMillis, nowOnWeek, nowOnWeek + 7 * dayMillis)
        availabilityIntervalList.forEach {
            val open = it.openDate?.time ?: return@forEach
            var close = it.closeDate?.time ?: return@forEach
            // A close at or before the open, and any full day, ends on the following day.
            if (it.isFullDayAccess == true || close <= open) close += dayMillis
            if (nowOnWeeks.any { t -> t in open until close }) {
                isScheduled = true
            }
        }
        //check time sensitive reservations
        var canAccess = isScheduled
        var reservationOwner : ReservationOwner? = null
        // Spans are checked in order, and every span that matches now overwrites the owner and
        // canAccess, so the last match decides. A non-blocking or own-tenant span grants access
        // even outside the schedule.
        reservationTimeRestrictions.forEach { map ->
            map.timeSpans.forEach {
                when {
                    isInTimeInterval(it.startTime, it.endTime) -> {
                        reservationOwner = map.reservationOwner
                        if (reservationOwner == ReservationOwner.OTHER_TENANT && it.blocksNormalAccess){
                            canAccess = false
                            activeReservation = it
                        }else{
                            canAccess=true
                        }
                    }
                }
            }
        }
        // Any granted result drops the stored reservation, so timeCurrentReservationEnds then
        // returns an empty string.
        if (canAccess){
            activeReservation = null
        }
        return Pair(canAccess,reservationOwner)
    }

    // is panel always opened, availability of 7 days = 24 * 7 hours
    override fun isDoorAlwaysOpen(): Boolean{
        // Counts entries, not distinct weekdays: seven full-day entries give true, and any eighth
        // interval gives false.
        return if (availabilityIntervalList.size == 7) {
            availabilityIntervalList.all { it.isFullDayAccess == true }
        } else {
            false
        }
    }

    @Throws(ParseException::class)
    override fun nextTimeCalendarClose(): Date? {
        //clear calendar objects after any method execution?
        timeRestrictions?: return null
        val instance = Calendar.getInstance()
        val todayName = SimpleDateFormat("EE", Locale.ENGLISH).format(instance.time.time).lowercase()
        val todayHour = instance.get(Calendar.HOUR_OF_DAY)
        val todayMinute = instance.get(Calendar.MINUTE)
        val sortedDays = sortDaysOfWeekFromToday(todayName)
        val dayOfWeekInt = fullWeekDaysList.indexOf(todayName) + 1
        // Current phone time placed on the reference week, so hour and minute can be compared with
        // the interval dates.
        val closingTime = SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2020-06-0$dayOfWeekInt $todayHour:$todayMinute")
        Calendar.getInstance().time = closingTime
        var closeTime: Date? = null

        if (availabilityIntervalList.isNotEmpty()) {
            for (day in sortedDays) {
                val intervals = mutableListOf<TimeRestrictionEntity>()
                availabilityIntervalList.filter {
                    it.dayOfWeek == day
                }.forEach {
                    intervals.add(it)
                }
                // For today, the first interval whose close hour:minute is strictly later than now
                // wins; on later days, the first interval listed wins. Today appears only once in
                // sortedDays, so earlier closes today are not revisited.
                for (interval in intervals) {
                    if (day == todayName) {
                        if (firstBeforeSecondTime(closingTime, interval.closeDate)) {
                            closeTime = interval.closeDate
                            break
                        }
                    } else {
                        closeTime = interval.closeDate
                        break
                    }
                }
                if (closeTime != null) {
                    break
                }
            }
        }
        if (closeTime == null) {
            Logger2.error("nextTimeClose", "can't get soonest open time. Today $todayName. availabilityIntervalList size ${availabilityIntervalList.size}")
        }
        // The result is a reference-week date, not a real upcoming instant; only its weekday and
        // time of day are meaningful.
        return closeTime
    }

    @Throws(ParseException::class)
    override fun nextTimeCalendarOpens(): Date? {
        //clear calendar objects after any method execution?
        timeRestrictions?: return null
        val instance = Calendar.getInstance()
        val todayName = SimpleDateFormat("EE", Locale.ENGLISH).format(instance.time.time).lowercase()
        val todayHour = instance.get(Calendar.HOUR_OF_DAY)
        val todayMinute = instance.get(Calendar.MINUTE)
        val sortedDays = sortDaysOfWeekFromToday(todayName)
        val dayOfWeekInt = fullWeekDaysList.indexOf(todayName) + 1
        val openTime = SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2020-06-0$dayOfWeekInt $todayHour:$todayMinute")
        Calendar.getInstance().time = openTime
        var nextOpenTime: Date? = null

        if (availabilityIntervalList.isNotEmpty()) {
            for (day in sortedDays) {
                val intervals = mutableListOf<TimeRestrictionEntity>()
                availabilityIntervalList.filter {
                    it.dayOfWeek == day
                }.forEach {
                    intervals.add(it)
                }
                for (interval in intervals) {
                    if (day == todayName) {
                        if (firstBeforeSecondTime(openTime, interval.openDate)) {
                            nextOpenTime = interval.openDate
                            break
                        }
                    } else {
                        nextOpenTime = interval.openDate
                        break
                    }
                }
                if (nextOpenTime != null) {
                    break
                }
            }
            // Today's intervals have all opened already, so the next opening is the same weekday next week.
            if (nextOpenTime == null) {
                nextOpenTime = availabilityIntervalList.find { it.dayOfWeek == todayName }?.openDate
            }
        }
        if (nextOpenTime == null) {
            Logger2.error("nextTimeOpens", "can't get soonest open time. Today $todayName. availabilityIntervalList size ${availabilityIntervalList.size}")
        }
        return nextOpenTime
    }

    //TODO move logic from model to ViewModel or View
    @Throws(ParseException::class)
    override fun nextTimeOpens(): String {
        // Combines the opens-at label, the hh:mma time and the weekday name of the reference date.
        // The result is empty when there are no rules or no opening is found.
        timeRestrictions ?: return ""
        val context = ElnoRelApplication.getInstance()
        val openDate = nextTimeCalendarOpens()
        return if (openDate != null) {
            val nextOpenDay = DateFormatter.formatDayName(openDate)
            "${context.getString(R.string.panel_next_time_opens_opens_at)} ${getTimeFromDate(openDate)} $nextOpenDay"
        } else {
            ""
        }
    }

    /**
     * @return formatted reopen information for the active reservation or empty string
     */
    override fun timeCurrentReservationEnds(): String {
        if (activeReservation!= null) {
        // Any end time not on today's date uses the "tomorrow" wording.
        val resStringId = if (TimeFormatUtils.isToday(activeReservation!!.endTime))
            R.string.old_panel_reservation_reopens_today_at
        else
            R.string.old_panel_reservation_reopens_tomorrow_at
            return ElnoRelApplication.getInstance().getString(resStringId,activeReservation?.let { TimeFormatUtils.formatTimestamp(it.endTime) }) ?: ""
        }
        return ""
    }

    // ADDITIONAL PRIVATE METHODS

    private fun isInTimeInterval(open: String?, close: String?): Boolean{
        // Expects "HH:mm" strings and compares them with phone-local time on one fixed date, with
        // no panel time zone shift. A span whose close is earlier than its open therefore never
        // matches.
        if(open.isNullOrEmpty() || close.isNullOrEmpty()) return false
        try {
            val calendar = Calendar.getInstance()
            val hours = calendar[Calendar.HOUR_OF_DAY]
            val minutes = calendar[Calendar.MINUTE]
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val openDate = dateFormat.parse("2020-10-10 $open:00")
            val closeDate = dateFormat.parse("2020-10-10 $close:00")
            val currentDate = dateFormat.parse("2020-10-10 $hours:$minutes:30")
            // Both comparisons are strict, and now carries second 30. With 09:00 to 17:00, the
            // time 09:00:30 is inside and 17:00:30 is outside.
            return openDate != null && openDate.before(currentDate) && currentDate != null && currentDate.before(closeDate)
        } catch (ex: Exception) {
            Logger2.error("isInTimeInterval", "can't parse time. From $open, to $close")
            return false
        }
    }

    /**
     * Epoch milliseconds, half-open: open is inside and close is outside.
     */
    private fun isInTimeInterval(open: Long, close: Long) : Boolean{
        val currentDate = Date().time
        return currentDate in open until close
    }

    private fun convertDateWithPanelTimeZone(date: Date): Long{
            // Adding phone offset minus panel offset makes a panel wall-clock time read the same
            // in the phone's zone.
            return date.time + getTimeZoneOffset()
    }

//TODO TRY USE MODEL OR ANY OTHER CLASS HERE
    private fun generateDate(dayOfWeek: String?, time: String?): Date {
        // The parse uses the phone's default zone, and the shift then moves the result to the
        // panel's wall clock. An unparsable time string raises ParseException from the lazy list
        // build.
        val dayAsInt = fullWeekDaysList.indexOf(dayOfWeek?.lowercase(Locale.ROOT)) + 1
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2020-06-0$dayAsInt $time")!!
        date.time = convertDateWithPanelTimeZone(date)
        return date
    }

//    TODO move time format logic from model
    private fun getTimeFromDate(date: Date?): String {
        // Uses the default locale and zone, then lowercases the result, so an English locale gives
        // forms like "08:30am".
        val dateFormat = SimpleDateFormat("hh:mma")
        var strTime= dateFormat.format(date)
        strTime = strTime.lowercase(Locale.ROOT)
        return strTime
    }

    private fun firstBeforeSecondTime(firstDate: Date, secondDate: Date?): Boolean {
        //true if first before second
        val firstCalendar = Calendar.getInstance()
        val secondCalendar = Calendar.getInstance()
        firstCalendar.time = firstDate
        secondCalendar.time = secondDate
        val firstHour = firstCalendar[Calendar.HOUR_OF_DAY]
        val firstMinute = firstCalendar[Calendar.MINUTE]
        val secondHour = secondCalendar[Calendar.HOUR_OF_DAY]
        val secondMinute = secondCalendar[Calendar.MINUTE]
        // Compares only hour and minute in the default zone; equal minutes give false. 09:59
        // against 10:00 is true, and 10:15 against 10:15 is false.
        return firstHour < secondHour || firstHour == secondHour && firstMinute < secondMinute
    }

    //TODO move time zone logic from model
    private fun getTimeZoneOffset(): Int {
        val phoneTimezone = TimeZone.getDefault()
        val phoneOffset = phoneTimezone.getOffset(System.currentTimeMillis())
        val panelOffset = TenantHolder.getCurrentTenant()?.timeZone2?.getOffset(System.currentTimeMillis()) ?: phoneOffset
        // Offsets are taken at the current instant, not at the reference date. With the phone at
        // UTC+2 and the panel at UTC+1, the result is 7,200,000 - 3,600,000 = 3,600,000 ms. With
        // no tenant zone the result is 0.
        return phoneOffset - panelOffset
    }

    /**
     * @return days of the week in order, starting from [todayName]
     */
//    TODO check method logic. For now return "[dayOfWeek, ......., dayOfWeek)"
    private fun sortDaysOfWeekFromToday(todayName: String?): ArrayList<String> {
        val daysOfWeek: MutableSet<String> = LinkedHashSet()
        // todayName must be one of the list names. "wed" adds wed..sun, then the full list, and
        // the set drops duplicates: [wed, thu, fri, sat, sun, mon, tue].
        val currentDayIndex = fullWeekDaysList.indexOf(todayName)
        for (i in currentDayIndex until fullWeekDaysList.size) {
            daysOfWeek.add(fullWeekDaysList[i])
        }
        fullWeekDaysList.forEach {
            daysOfWeek.add(it)
        }
        return ArrayList(daysOfWeek)
    }

}
