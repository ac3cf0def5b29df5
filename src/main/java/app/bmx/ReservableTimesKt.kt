/*
 * Maps API reservable time slots to domain slots and drops any slot whose start or end fails ISO
 * date parsing.
 */
package app.bmx

import app.support.DateTimeUtils
import com.elnorel.elnorel.model.domain.BmxReservableTime
import com.elnorel.elnorel.model.dto.ApiAmenityReservableTimes

/**
 * Returns null unless both timestamps parse; endsAt is parsed only after startsAt succeeds.
 */
fun ApiAmenityReservableTimes.toBmxReservableTime(): BmxReservableTime? {
    val starts = DateTimeUtils.parseIsoDate(startsAt) ?: return null
    val ends = DateTimeUtils.parseIsoDate(endsAt) ?: return null
    return BmxReservableTime(startsAt = starts, endsAt = ends)
}

fun List<ApiAmenityReservableTimes>.toBmxReservableTimes(): List<BmxReservableTime> {
    return this.mapNotNull { it.toBmxReservableTime() }
}
