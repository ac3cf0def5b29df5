/*
 * Calendar helpers that shift instants between the device zone and the current tenant's zone,
 * build a reference instant for today from them, and classify dates as today, tomorrow, yesterday
 * or within the next week. startOfMonth and clearTime change their receiver and return it, so
 * copy() is needed to keep the original.
 */
package analytics.events

import app.support.TenantHolder
import java.util.Calendar
import java.util.TimeZone

fun Calendar.copy(): Calendar {
    return this.clone() as Calendar
}

/**
 * Takes in a Calendar that has a certain time in the user's time zone and returns a Calendar
 * with that same time but in the timezone of the Tenant.
 */
fun Calendar.withTenantTimeZone(): Calendar {
    val tenant = TenantHolder.getCurrentTenant()

    // With no tenant, or a tenant with no zone, the receiver itself is returned, not a new
    // instance.
    tenant?.timeZone?.let {
        return withTimeZone(it)
    } ?: run {
        return this
    }
}

/**
 * Builds a new Calendar in the receiver's zone and moves its millis forward by the target's raw
 * offset, plus the DST savings if the shifted instant is in daylight time; e.g. a +2h zone in
 * summer with 1h savings adds 3h.
 */
fun Calendar.withTimeZone(timeZone: TimeZone): Calendar {
    val cal = Calendar.getInstance(this.timeZone)
    cal.timeInMillis = this.timeInMillis
    cal.timeInMillis += timeZone.rawOffset

    if (timeZone.inDaylightTime(cal.time)) {
        cal.timeInMillis += timeZone.dstSavings
    }

    return cal
}

fun Calendar.startOfMonth(): Calendar {
    this.set(Calendar.DAY_OF_MONTH, 1)

    return this.clearTime()
}

fun Calendar.isInNextSevenDays(): Boolean {
    val startOfToday = Calendar.getInstance().startOfToday()
    startOfToday.set(Calendar.HOUR_OF_DAY, 0)
    startOfToday.set(Calendar.MINUTE, 0)
    startOfToday.set(Calendar.SECOND, 0)

    val endDay = Calendar.getInstance().startOfToday()
    endDay.add(Calendar.DAY_OF_YEAR, 7)
    endDay.set(Calendar.HOUR_OF_DAY, 23)
    endDay.set(Calendar.MINUTE, 59)
    endDay.set(Calendar.SECOND, 59)

    // Both bounds are exclusive, so an instant exactly on either one returns false.
    return this.after(startOfToday) && this.before(endDay)
}

fun Calendar.isSameDay(calendar: Calendar): Boolean {
    // Fields are read in each calendar's own zone.
    return this.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && this.get(Calendar.DAY_OF_YEAR) == calendar.get(
        Calendar.DAY_OF_YEAR
    )
}

fun Calendar.isSameYear(calendar: Calendar): Boolean {
    return this.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
}

fun Calendar.isToday(): Boolean {
    return this.isSameDay(Calendar.getInstance().startOfToday())
}

fun Calendar.isTomorrow(): Boolean {
    val tomorrow = Calendar.getInstance().startOfToday()
    // We are assuming that a day hasn't a leap second(common assumption)
    tomorrow.timeInMillis += 24 * 60 * 60 * 1000
    return this.isSameDay(tomorrow)
}

fun Calendar.isYesterday(): Boolean {
    val yesterday = Calendar.getInstance().startOfToday()
    // We are assuming that a day hasn't a leap second(common assumption)
    yesterday.timeInMillis -= 24 * 60 * 60 * 1000
    return this.isSameDay(yesterday)
}

/**
 * Ignores the receiver: starts from now, subtracts the device zone's offset, then adds the
 * tenant's; the hour fields are not reset here.
 */
fun Calendar.startOfToday(): Calendar {
    var today = Calendar.getInstance()
    val tz = TimeZone.getDefault()

    today.timeInMillis -= tz.rawOffset

    if (tz.inDaylightTime(today.time)) {
        today.timeInMillis -= tz.dstSavings
    }

    today = today.withTenantTimeZone()

    return today
}

fun Calendar.clearTime(): Calendar {
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)

    return this
}
