/*
 * Holds a mobile credential's brand, identifier, id, status and verification token. It parcels
 * them as five strings in constructor order.
 */
package com.elnorel.elnorel.model.domain.user

import android.os.Parcel
import android.os.Parcelable

data class BmxSollaviaMobileCredential(
  val brand: String,
  val credentialIdentifier: String?,
  val id: String,
  val status: String,
  val verificationToken: String
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BmxSollaviaMobileCredential> {
      override fun createFromParcel(parcel: Parcel): BmxSollaviaMobileCredential {
        // The values are read by position, so this order must match writeToParcel. Only
        // credentialIdentifier may be null; a null in any other slot throws at its !! assertion.
        return BmxSollaviaMobileCredential(
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<BmxSollaviaMobileCredential?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(brand)
    dest.writeString(credentialIdentifier)
    dest.writeString(id)
    dest.writeString(status)
    dest.writeString(verificationToken)
  }
}
