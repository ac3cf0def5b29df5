/*
 * Holds a list of reservable days. It parcels them as a count followed by each day's own parcel
 * encoding, and reads them back in the same order.
 */
package com.elnorel.elnorel.model.domain.reservabletimes

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents a set of reservable days for a given amenity, grouped by calendar month.
 */
data class BmxReservableMonth(
  val days: List<BmxReservableDay> = emptyList()
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BmxReservableMonth> {
      override fun createFromParcel(parcel: Parcel) = BmxReservableMonth(
        days = sequence {
          val size = parcel.readInt()
          repeat(size) { yield(BmxReservableDay.CREATOR.createFromParcel(parcel)) }
        }.toList()
      )

      override fun newArray(size: Int) = arrayOfNulls<BmxReservableMonth>(size)

    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The count written first tells createFromParcel how many days to read. An empty list writes
    // just 0.
    dest.writeInt(days.size)
    days.forEach { it.writeToParcel(dest, flags) }
  }
}
