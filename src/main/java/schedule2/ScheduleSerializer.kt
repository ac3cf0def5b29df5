/*
 * Converts access schedules to and from compact byte layouts, choosing the layout by AccessType
 * when reading and by schedule class when writing. Weekly and date-range layouts both begin with
 * the same three packed start/end time bytes. Weekly adds one day-mask byte, for 4 bytes, and date
 * ranges add a 4-byte packed date word, for 7 bytes. Readers check sizes and field ranges, log
 * through Logger2 and return null on bad input. A one-time 24-hour schedule is written as a date
 * range ending a day later, and is read back by keeping only its start.
 */
package schedule2

import codec.ByteUtils
import logging.Logger2
import schedule.AccessSchedule2
import schedule.AllDayUnlimitedAccessSchedule
import schedule.DateRangeAccessSchedule
import schedule.OneTime24HourAccessSchedule
import schedule.OneTimeUnlimitedAccessSchedule
import schedule.WeeklyRecurringAccessSchedule
import schedule.AccessType
import schedule.CalendarDate
import schedule.ScheduleDateTime
import schedule.TimeOfDay

object ScheduleSerializer {
    fun deserializeWeeklySchedule(bytes: ByteArray?): WeeklyRecurringAccessSchedule? {
        if (bytes == null) {
            Logger2.error("bytes is null")
            return null
        }
        // The layout is exactly three time bytes plus one day-mask byte, so any other length is
        // rejected.
        if (bytes.size != 4) {
            Logger2.error("Expected 4, got ${bytes.size}")
            return null
        }
        val byte0 = ByteUtils.toUnsignedInt(bytes[0])
        val byte1 = ByteUtils.toUnsignedInt(bytes[1])
        val byte2 = ByteUtils.toUnsignedInt(bytes[2])
        val daysByte = ByteUtils.toUnsignedInt(bytes[3])

        val times = deserializeStartAndEndTimes(byte0, byte1, byte2)
        if (times == null) {
            Logger2.error("Could not deserializeStartAndEndTimes")
            return null
        }

        // Only the low seven bits carry days, since serializeSchedule sets bit 0 for Sunday
        // through bit 6 for Saturday. The top bit is dropped before decoding.
        val schedule = WeeklyRecurringAccessSchedule.create(
            times.first,
            times.second,
            WeekDaysSerializer.deserializeDays(daysByte and 0x7f)
        )
        // A null result is logged but still returned, so callers see null just as they do for
        // malformed bytes.
        if (schedule == null) {
            Logger2.error("Could not create weekly schedule from ${times.first}, ${times.second}")
        }
        Logger2.debug("Weekly schedule: ${schedule?.startTime} - ${schedule?.endTime}")
        return schedule
    }

    fun deserializeSchedule(type: AccessType, bytes: ByteArray?): AccessSchedule2? {
        return when (type) {
            // These two types carry no payload, so bytes are ignored and a fixed schedule object
            // is returned. serializeSchedule writes both as an empty array.
            AccessType.AnyTimeType -> AllDayUnlimitedAccessSchedule
            AccessType.DateRangeOtherType -> OneTimeUnlimitedAccessSchedule
            AccessType.DateRangeType -> deserializeDateRangeSchedule(bytes, false)
            // The alternate type decodes the same 7-byte layout but yields a one-time 24-hour
            // schedule built from the start only.
            AccessType.DateRangeAltType -> deserializeDateRangeSchedule(bytes, true)
            AccessType.WeeklyRecurringType -> deserializeWeeklySchedule(bytes)
        }
    }

    fun deserializeDateRangeSchedule(bytes: ByteArray?, isOneTime24Hour: Boolean): AccessSchedule2? {
        if (bytes == null) {
            Logger2.error("bytes is null")
            return null
        }
        // The layout is three time bytes followed by four date bytes.
        if (bytes.size != 7) {
            Logger2.error("Expected 7, got ${bytes.size}")
            return null
        }
        val times = deserializeStartAndEndTimes(
            ByteUtils.toUnsignedInt(bytes[0]),
            ByteUtils.toUnsignedInt(bytes[1]),
            ByteUtils.toUnsignedInt(bytes[2])
        ) ?: return null

        // Bits: 0-3 start month, 4-7 end month, 8-12 start day, 13-17 end day,
        // 18-24 start year and 25-31 end year (both offset from 2000)
        val dateBits = ByteUtils.bytesToInt(bytes[3], bytes[4], bytes[5], bytes[6])
        // Years sit in the top 16 bits, so after this shift the masks 0x1fc and 0xfe00 select
        // original bits 18-24 and 25-31. For example, an offset of 24 stored at bit 18 decodes as
        // ((yearBits and 0x1fc) shr 2) = 24, giving 2024.
        val yearBits = dateBits shr 16
        val startMonth = dateBits and 0xf
        val endMonth = (dateBits and 0xf0) shr 4
        // Example: start day 15 is stored as 15 shl 8 = 0xF00 and comes back as (0xF00 and 0x1f00)
        // shr 8 = 15.
        val startDay = (dateBits and 0x1f00) shr 8
        val endDay = (dateBits and 0x3e000) shr 13
        val startYear = ((yearBits and 0x1fc) shr 2) + 2000
        val endYear = ((yearBits and 0xfe00) shr 9) + 2000

        // Four-bit months can reach 15 and five-bit days can reach 31, so larger values are
        // rejected here. CalendarDate.createOrNull then checks each full date, and a null from it
        // aborts decoding.
        if (startMonth > 12 || endMonth > 12) {
            Logger2.error("Bad month $startMonth, $endMonth")
            return null
        }
        if (startDay > 31 || endDay > 31) {
            Logger2.error("Bad day $startDay, $endDay")
            return null
        }

        val startDate = CalendarDate.createOrNull(startYear, startMonth, startDay) ?: return null
        val endDate = CalendarDate.createOrNull(endYear, endMonth, endDay) ?: return null
        val start = ScheduleDateTime(startDate, times.first)
        val end = ScheduleDateTime(endDate, times.second)
        // An end at or before the start is rejected for both result types, even though the
        // one-time 24-hour case keeps only the start.
        if (start >= end) {
            Logger2.error("Invalid date range date times: $start, $end")
            return null
        }
        if (isOneTime24Hour) {
            return OneTime24HourAccessSchedule(start)
        }
        val schedule = DateRangeAccessSchedule.create(start, end)
        if (schedule == null) {
            Logger2.error("Could not create date range schedule from $start, $end")
            return null
        }
        return schedule
    }

    fun deserializeStartAndEndTimes(byte0: Int, byte1: Int, byte2: Int): Pair<TimeOfDay, TimeOfDay>? {
        // Byte0 bits 2-7 hold the start minute. Byte1 bits 0-5 hold the end minute, and its bits
        // 6-7 hold the low two start-hour bits. Byte2 bits 0-2 hold the high three start-hour
        // bits, and its bits 3-7 hold the end hour. Example: 09:30-17:45 arrives as 120, 109, 138.
        // That gives 120 shr 2 = 30, 109 and 0x3f = 45, start hour 1 or (2 shl 2) = 9, and end
        // hour 138 shr 3 = 17.
        val startMinute = byte0 shr 2
        val endMinute = byte1 and 0x3f
        val startHour = ((byte1 and 0xc0) shr 6) or ((byte2 and 7) shl 2)
        val endHour = byte2 shr 3

        // Six-bit minutes can reach 63 and five-bit hours can reach 31, so out-of-range values are
        // caught before TimeOfDay is built.
        if (startMinute > 59 || endMinute > 59) {
            Logger2.error("Invalid startMinute $startMinute or endMinute $endMinute")
            return null
        }
        if (startHour > 23 || endHour > 23) {
            Logger2.error("Invalid startHour $startHour or endHour $endHour")
            return null
        }

        val startTime = TimeOfDay.of(startHour, startMinute) ?: return null
        val endTime = TimeOfDay.of(endHour, endMinute) ?: return null
        Logger2.debug("Deserialized start time $startTime, end time $endTime")
        return Pair(startTime, endTime)
    }

    fun serializeSchedule(schedule: AccessSchedule2): ByteArray {
        // Unlimited schedules carry no payload and encode as an empty array, the counterpart of
        // the payload-free types in deserializeSchedule.
        return when (schedule) {
            is AllDayUnlimitedAccessSchedule, OneTimeUnlimitedAccessSchedule -> ByteArray(0)
            is DateRangeAccessSchedule -> serializeDateRange(schedule.startDateTime, schedule.endDateTime)
            is WeeklyRecurringAccessSchedule -> {
                val days = schedule.days
                var daysInt = 0
                // Sunday is bit 0 up to Saturday at bit 6, which leaves bit 7 clear to match the
                // reader's 0x7f mask.
                if (days.sunday) daysInt = daysInt or 0x1
                if (days.monday) daysInt = daysInt or 0x2
                if (days.tuesday) daysInt = daysInt or 0x4
                if (days.wednesday) daysInt = daysInt or 0x8
                if (days.thursday) daysInt = daysInt or 0x10
                if (days.friday) daysInt = daysInt or 0x20
                if (days.saturday) daysInt = daysInt or 0x40

                val timeBytes = serializeStartAndEndTimes(schedule.startTime, schedule.endTime)

                // The result is four bytes: the three time bytes, then the day mask, which is the
                // size deserializeWeeklySchedule requires.
                timeBytes + daysInt.toByte()
            }
            is OneTime24HourAccessSchedule -> {
                // A one-time 24-hour schedule has no stored end, so it is written as a date range
                // ending exactly one day later at the same time. That range also passes the
                // reader's start-before-end check.
                val endDate = ScheduleDateTime(
                    schedule.startDateTime.date.plusDays2(1),
                    schedule.startDateTime.time
                )
                serializeDateRange(schedule.startDateTime, endDate)
            }
        }
    }

    fun serializeDateRange(start: ScheduleDateTime, end: ScheduleDateTime): ByteArray {
        // Years are 7-bit offsets from 2000, so only years 2000 through 2127 fit their fields.
        val startYear = start.date.year - 2000
        val endYear = end.date.year - 2000

        // Bit positions match the decoder in deserializeDateRangeSchedule: months at bits 0 and 4,
        // days at bits 8 and 13, and years at bits 18 and 25.
        val value = start.date.month or (end.date.month shl 4) or (start.date.dayOfMonth shl 8) or (end.date.dayOfMonth shl 13) or (startYear shl 18) or (endYear shl 25)

        // The output is seven bytes: three time bytes, then the four date bytes from
        // ByteUtils.intToBytes, which the reader rebuilds with bytesToInt.
        return serializeStartAndEndTimes(start.time, end.time) + ByteUtils.intToBytes(value)
    }

    // Packs 6-bit minutes and 5-bit hours of both times into three bytes
    fun serializeStartAndEndTimes(start: TimeOfDay, end: TimeOfDay): ByteArray {
        val startMinute = start.minutes and 0x3F
        val startHour = start.hours and 0x1F
        val endMinute = end.minutes and 0x3F
        val endHour = end.hours and 0x1F

        // Example for 09:30-17:45: byte0 = 30 shl 2 = 120, byte1 = 45 or (9 shl 6) = 621, which
        // toByte cuts to 109, and byte2 = (9 shr 2) or (17 shl 3) = 138. The start-hour bits that
        // toByte drops from byte1 are the ones carried in byte2.
        val byte0 = startMinute shl 2
        val byte1 = endMinute or (startHour shl 6)
        val byte2 = (startHour shr 2) or (endHour shl 3)

        return byteArrayOf(byte0.toByte(), byte1.toByte(), byte2.toByte())
    }
}
