package datetime

import java.util.Calendar

/**
 * Copies a calendar so that callers can shift the copy without touching the original
 * (BmxReservation's start and end time copies).
 */
object CalendarCopier {
    fun copy(calendar: Calendar): Calendar = calendar.clone() as Calendar
}
