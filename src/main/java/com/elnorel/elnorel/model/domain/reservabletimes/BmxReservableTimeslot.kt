package com.elnorel.elnorel.model.domain.reservabletimes

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

/**
 * Denotes a time slot available for booking on a day of interest. The same class is used to denote
 * available and unavailable slots so that both can be factored in to schedule a reservation.
 *
 * @property start
 *
 * Denotes the time at which a reservation using this time slot can begin. The [start] and [end]
 * time should be of the same date to avoid making trips over midnight (e.g. from `5:00pm` to
 * `12:00am`).
 *
 * @property end
 *
 * Denotes the time at which a reservation using this time slot can end. The [end] time should
 * represent a time that succeeds [start].
 *
 * @property isAvailable
 *
 * Denotes whether the time slot is available to the user for booking. A value of `true` denotes an
 * available time slot while a value of `false` denotes a blocked off time.
 *
 * Fields comprising [Calendar]s that are not solely based on the time of day (i.e. do not have 0s
 * for each field h/m/s/ms) will still introduce the appearance of a time since the underlying
 * details are still kept.
 *
 * The [BmxReservableTimeslot] class implements [Parcelable].
 *
 * @see[BmxReservableDay]
 *
 */
data class BmxReservableTimeslot(
  val start: Calendar,
  val end: Calendar,
  val isAvailable: Boolean
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BmxReservableTimeslot> {
      // The read order of start, end, then availability must match writeToParcel, and availability
      // travels as an int.
      override fun createFromParcel(parcel: Parcel) = BmxReservableTimeslot(
        start = parcel.readSerializable() as Calendar,
        end = parcel.readSerializable() as Calendar,
        isAvailable = parcel.readInt() != 0
      )

      override fun newArray(size: Int) = arrayOfNulls<BmxReservableTimeslot>(size)
    }
  }
  /**
   * The duration of this slot in milliseconds.
   */
  val durationMillis: Long get() = end.timeInMillis - start.timeInMillis

  override fun describeContents() = 0

  /**
   * Any nonzero int reads back as true, so writing exactly 1 or 0 keeps the round trip exact. Both
   * Calendars are serialized whole, including date and time-of-day fields.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeSerializable(start)
    dest.writeSerializable(end)
    dest.writeInt(if (isAvailable) 1 else 0)
  }
}
