/*
 * Describes a from/to pair that applies on a set of weekdays, and parcels it. The set is written
 * as a count followed by one constant name per weekday. It is read back into a LinkedHashSet, so
 * the written order is kept.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import java.util.LinkedHashSet

@StabilityInferred(parameters = 0)
data class BmxTimeRestriction(val from: String, val to: String, val weekdays: Set<BmxWeekday>) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BmxTimeRestriction> = object : Parcelable.Creator<BmxTimeRestriction> {
      override fun createFromParcel(source: Parcel): BmxTimeRestriction {
        val from = source.readString()
        val to = source.readString()
        // A count of zero yields an empty set.
        val count = source.readInt()
        val weekdays = LinkedHashSet<BmxWeekday>(count)
        for (i in 0 until count) {
          // valueOf matches the enum constant name, such as Monday, not the uppercase weekday
          // value that fromWeekday looks up.
          weekdays.add(BmxWeekday.valueOf(source.readString()!!))
        }
        return BmxTimeRestriction(from!!, to!!, weekdays)
      }

      override fun newArray(size: Int): Array<BmxTimeRestriction?> = arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(from)
    dest.writeString(to)
    dest.writeInt(weekdays.size)
    weekdays.forEach {
      dest.writeString(it.name)
    }
  }
}
