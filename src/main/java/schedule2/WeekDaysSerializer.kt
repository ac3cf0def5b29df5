package schedule2

import schedule.WeekDays

/**
 * The weekday byte of a weekly schedule: bits 0-6 are Sunday through Saturday, as
 * [ScheduleSerializer.serializeSchedule] writes them.
 */
object WeekDaysSerializer {
    fun deserializeDays(daysByte: Int): WeekDays = WeekDays(
        sundayEnabled = daysByte and 0x1 != 0,
        mondayEnabled = daysByte and 0x2 != 0,
        tuesdayEnabled = daysByte and 0x4 != 0,
        wednesdayEnabled = daysByte and 0x8 != 0,
        thursdayEnabled = daysByte and 0x10 != 0,
        fridayEnabled = daysByte and 0x20 != 0,
        saturdayEnabled = daysByte and 0x40 != 0
    )
}
