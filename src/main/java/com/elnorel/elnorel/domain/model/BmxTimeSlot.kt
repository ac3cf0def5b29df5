/*
 * Holds a start value and an end value with a TimeSlotState, and parcels them as two longs
 * followed by the state's constant name.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class BmxTimeSlot(
  val startsAt: Long, val endsAt: Long, val state: TimeSlotState
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BmxTimeSlot> = object : Parcelable.Creator<BmxTimeSlot> {
      override fun createFromParcel(parcel: Parcel): BmxTimeSlot {
        // Fields are read in the order writeToParcel wrote them, and an unknown state name makes
        // valueOf throw IllegalArgumentException.
        return BmxTimeSlot(
          parcel.readLong(), parcel.readLong(),
          TimeSlotState.valueOf(parcel.readString()!!)
        )
      }

      override fun newArray(size: Int): Array<BmxTimeSlot?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeLong(startsAt)
    out.writeLong(endsAt)
    out.writeString(state.name)
  }
}
