package com.elnorel.elnorel.model.domain.reservabletimes

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

/**
 * Denotes a day in the context of reserving amenity time in which booking availability can be
 * queried. The [day] is the "current date" in the context of the booking whereas the time slots
 * made available represent the starting times in which an amenity may be booked.
 *
 * @property day Represents the day in which amenity availability can be queried.
 * @property timeSlots A list of time slots denoting available and blocked times for booking.
 *
 * The [BmxReservableDay] class implements [Parcelable].
 *
 * @see[BmxReservableMonth]
 *
 */
data class BmxReservableDay(
  val day: Calendar, val timeSlots: List<BmxReservableTimeslot>
) : Parcelable {
  /**
   * An empty slot list gives false, the same result as a list with no available slot.
   */
  fun hasAvailableSlot(): Boolean = timeSlots.takeIf {
    it.isNotEmpty()
  }?.any { it.isAvailable } ?: false

  /**
   * Finds the total duration in milliseconds of all available time slots comprising this day.
   *
   * @return The sum time in milliseconds of the time slots available on this day.
   */
  fun getAvailableDurationMillis(): Long {
    // Blocked slots are left out, so an empty or fully blocked day sums to 0; two available
    // 30-minute slots give 3,600,000.
    return timeSlots.filter { it.isAvailable }.sumOf { it.durationMillis }
  }

  /**
   * Finds the longest consecutive run of available time slots on this day.
   *
   * Because each [BmxReservableTimeslot] represents a single discrete booking increment (e.g. 15
   * minutes), the number of consecutive available slots is equivalent to the maximum number of
   * increments that can be booked in a single reservation before hitting a blocked slot.
   *
   * @return The length of the longest consecutive run of available
   * [BmxReservableTimeslot] entries.
   */
  fun getLongestAvailableRun(): Int {
    var longest = 0
    var current = 0
    // Runs are counted by position in the list; start and end times are not checked for adjacency.
    for (timeslot in timeSlots) {
      if (timeslot.isAvailable) {
        current++
        if (current > longest) longest = current
      } else {
        // A blocked slot ends the run; available, available, blocked, available gives 2.
        current = 0
      }
    }
    return longest
  }

  /**
   * Returns the maximum number of time slots available on this day taking [maxReservationDurationMillis]
   * into consideration.
   *
   * The **raw capacity** of the day is derived from [getLongestAvailableRun], which is the length
   * of the longest consecutive run of available [BmxReservableTimeslot] entries. That run
   * represents how many discrete booking increments can be chained together before hitting a
   * blocked slot.
   *
   * When both [maxReservationDurationMillis] and [schedulingIncrementMs] are greater than `0`, the
   * result is further capped by [maxReservationDurationMillis] divided by [schedulingIncrementMs],
   * which converts the millisecond duration limit into a maximum slot count.
   *
   * For example, with a `30`-minute scheduling increment:
   *
   * | State | Calculated cap | Result |
   * |-------|---------------|--------|
   * | `180`-minute run, no booking limit | — | **Raw** → returns `6` |
   * | `60`-minute run, no booking limit | — | **Raw** → returns `2` |
   * | `180`-minute run, `90`-minute limit | `⌊90 × 60 000 / 1 800 000⌋` = `3` | **Clamp** → returns `3` |
   * | `60`-minute run, `90`-minute limit | `⌊90 × 60 000 / 1 800 000⌋` = `3` → min(2, 3) = `2` | **Raw** → returns `2` |
   * | `180`-minute run, `30`-minute limit | `⌊30 × 60 000 / 1 800 000⌋` = `1` | **Clamp** → returns `1` |
   * | `0`-minute limit (unlimited booking duration) | — | **Raw** → returns run length |
   * | `0`-minute increment (edge case) | — | **Raw** → returns run length |
   *
   * @param maxReservationDurationMillis The maximum booking duration in milliseconds, or `0` if the
   * duration is unlimited.
   * @param schedulingIncrementMs The scheduling slot duration in milliseconds, or `0` if not
   * configured.
   * @return The effective maximum number of slots to offer in the booking duration picker.
   */
  fun getMaxBookableSlots(
    maxReservationDurationMillis: Long, schedulingIncrementMs: Long
  ): Int {
    val runLength = getLongestAvailableRun()
    // A zero or negative limit or increment means no cap, and this return also keeps the division
    // below from dividing by zero.
    if (maxReservationDurationMillis <= 0L || schedulingIncrementMs <= 0L) return runLength
    // Integer division floors, so a 100-minute limit with a 30-minute increment gives 3, and a
    // 20-minute limit gives 0.
    val durationSlots = (maxReservationDurationMillis / schedulingIncrementMs)
      .toInt()
      .coerceAtLeast(0)
    return minOf(runLength, durationSlots)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BmxReservableDay> {
      // Reads in the exact order writeToParcel writes: day, slot count, then each slot.
      override fun createFromParcel(parcel: Parcel) = BmxReservableDay(
        day = parcel.readSerializable() as Calendar,
        timeSlots = sequence {
          val size = parcel.readInt()
          repeat(size) { yield(BmxReservableTimeslot.CREATOR.createFromParcel(parcel)) }
        }.toList()
      )

      override fun newArray(size: Int) = arrayOfNulls<BmxReservableDay>(size)

    }
  }

  override fun describeContents() = 0

  /**
   * The slot count is written before the slots so the reader knows how many to read back.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeSerializable(day)
    dest.writeInt(timeSlots.size)
    timeSlots.forEach { it.writeToParcel(dest, flags) }
  }
}
