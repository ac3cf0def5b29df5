/*
 * Holds two optional lock capability flags and flattens them into a Parcel so they can be passed
 * between Android components. writeToParcel writes, for each field, a presence int and then a
 * value int only when the field is non-null. Creator reads that same sequence in the same order,
 * so the two sides must always change together. CREATOR is the static field the Parcelable
 * framework looks up.
 */
package com.tallevo.model.data.capabilities

import android.os.Parcel
import android.os.Parcelable

/**
 * @property supportsAutoHandingLock Whether the Lock auto handing is supported or not
 * @property hasDoorPositionSensor Whether the lock has a door position sensor or not
 */
public data class UxCapabilitiesModel(
  val supportsAutoHandingLock: Boolean? = false,
  val hasDoorPositionSensor: Boolean? = false,
) : Parcelable {
  /**
   * Example: supportsAutoHandingLock = true with hasDoorPositionSensor = null writes the ints 1,
   * 1, 0.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.run {
      if (supportsAutoHandingLock != null) {
        writeInt(1)
        writeInt(
          if (supportsAutoHandingLock) {
            1
          } else {
            0
          },
        )
      } else {
        writeInt(0)
      }
      if (hasDoorPositionSensor != null) {
        writeInt(1)
        writeInt(
          if (hasDoorPositionSensor) {
            1
          } else {
            0
          },
        )
      } else {
        writeInt(0)
      }
    }
  }

  override fun describeContents(): Int = 0

  public class Creator : Parcelable.Creator<UxCapabilitiesModel> {
    override fun createFromParcel(parcel: Parcel): UxCapabilitiesModel {
      return parcel.run {
        // Each nullable value is preceded by a presence flag
        val supportsAutoHandingLock =
          if (readInt() != 0) {
            // Any nonzero int reads as true, not only 1.
            readInt() != 0
          } else {
            null
          }
        val hasDoorPositionSensor =
          if (readInt() != 0) {
            readInt() != 0
          } else {
            null
          }
        UxCapabilitiesModel(supportsAutoHandingLock, hasDoorPositionSensor)
      }
    }

    override fun newArray(size: Int): Array<UxCapabilitiesModel?> = arrayOfNulls(size)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<UxCapabilitiesModel> = Creator()
  }
}
