/*
 * Holds one record (id, optional name and image URLs, approval method, logged time and front desk
 * station name) and makes it Parcelable so it can be passed between Android components. A Parcel
 * stores no field names, so writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order and with matching types.
 */
package com.elnorel.elnorel.domain.model

import com.elnorel.elnorel.model.domain.VisitorApprovalMethod
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import java.util.Date

@StabilityInferred(parameters = 0)
data class BmxPeltaLin(
  val id: String, val name: String? = null, val mediumImageUrl: String? = null, val thumbImageUrl: String? = null,
  val approvalMethod: VisitorApprovalMethod = VisitorApprovalMethod.UNKNOWN, val loggedAt: Date?, val frontDeskStationName: String? = null
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BmxPeltaLin> = object : Parcelable.Creator<BmxPeltaLin> {
      override fun createFromParcel(parcel: Parcel): BmxPeltaLin {
        return BmxPeltaLin(
          parcel.readString()!!, parcel.readString(), parcel.readString(),
          parcel.readString(), VisitorApprovalMethod.valueOf(parcel.readString()!!), parcel.readSerializable() as Date?,
          parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<BmxPeltaLin?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    out.writeString(name)
    out.writeString(mediumImageUrl)
    out.writeString(thumbImageUrl)
    out.writeString(approvalMethod.name)
    // A null loggedAt is written as a null Serializable and read back as null through the cast to
    // Date?.
    out.writeSerializable(loggedAt)
    out.writeString(frontDeskStationName)
  }
}
