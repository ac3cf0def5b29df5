/*
 * Holds a tenant with an optional unit, an optional building and an optional end date, and parcels
 * it for passing between Android components. Each nullable nested object is written as a 0/1
 * presence int followed by its own fields. createFromParcel reads that int first to decide whether
 * to call the nested CREATOR.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import java.util.Calendar
import java.util.GregorianCalendar

@StabilityInferred(parameters = 0)
data class BmxTenant(
  val id: String,
  private val firstName: String,
  private val lastName: String,
  private val name: String,
  val unit: BmxUnit?,
  private val inactiveAfter: GregorianCalendar?,
  val building: BmxBuilding?
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BmxTenant> = object : Parcelable.Creator<BmxTenant> {
      override fun createFromParcel(parcel: Parcel): BmxTenant {
        return BmxTenant(
          parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
          parcel.readString()!!, if (parcel.readInt() == 0) null else BmxUnit.CREATOR.createFromParcel(parcel),
          parcel.readSerializable() as GregorianCalendar?, if (parcel.readInt() == 0) null else BmxBuilding.CREATOR.createFromParcel(parcel)
        )
      }

      override fun newArray(size: Int): Array<BmxTenant?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * True when inactiveAfter is null, or when the current time has not passed it. For example, with
   * inactiveAfter at 1000 ms, a clock reading of 1000 ms gives true and 1001 ms gives false.
   */
  val isActive: Boolean
    get() = inactiveAfter?.timeInMillis?.let { Calendar.getInstance().timeInMillis <= it } ?: true

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    out.writeString(firstName)
    out.writeString(lastName)
    out.writeString(name)
    if (unit == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      unit.writeToParcel(out, flags)
    }
    out.writeSerializable(inactiveAfter)
    if (building == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      building.writeToParcel(out, flags)
    }
  }
}
