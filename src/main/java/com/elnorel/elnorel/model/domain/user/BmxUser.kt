/*
 * Holds a user's profile, contact preference and MFA settings, and parcels them field by field.
 * createFromParcel must read in exactly the order that writeToParcel writes. The nullable
 * smart-lock flag takes one or two ints, the enum is stored by name, and the MFA config goes
 * through its own parcel methods.
 */
package com.elnorel.elnorel.model.domain.user

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import analytics.events.digitsOnly

data class BmxUser(
  val id: String,
  val firstName: String,
  val lastName: String,
  val email: String,
  val phoneNumber: String?,
  val avatarUrl: String?,
  val hasSollaviaSmartLock: Boolean?,
  val contactPreference: TenantCallPreferenceEnum,
  val mfaConfig: UserMfaConfig,
  val acknowledgedPrivacyPolicyVersion: String?,
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BmxUser> {
      override fun createFromParcel(parcel: Parcel): BmxUser {
        return BmxUser(
          id = parcel.readString()!!,
          firstName = parcel.readString()!!,
          lastName = parcel.readString()!!,
          email = parcel.readString()!!,
          phoneNumber = parcel.readString(),
          avatarUrl = parcel.readString(),
          hasSollaviaSmartLock = if (parcel.readInt() == 0) {
            null
          } else parcel.readInt() != 0,
          contactPreference = TenantCallPreferenceEnum.valueOf(parcel.readString()!!),
          mfaConfig = UserMfaConfig.CREATOR.createFromParcel(parcel),
          acknowledgedPrivacyPolicyVersion = parcel.readString()
        )
      }

      override fun newArray(size: Int) = arrayOfNulls<BmxUser>(size)
    }

  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(firstName)
    dest.writeString(lastName)
    dest.writeString(email)
    dest.writeString(phoneNumber)
    dest.writeString(avatarUrl)
    // A presence marker precedes the value of the nullable flag
    dest.writeInt(hasSollaviaSmartLock?.let { b ->
      dest.writeInt(1)
      // The inner writeInt(1) runs before the outer call writes this result. So true gives 1,1,
      // false gives 1,0 and null gives a single 0.
      if (b) 1 else 0
    } ?: 0)
    // The name is read back with valueOf, which throws if it is not a constant of the enum.
    dest.writeString(contactPreference.name)
    mfaConfig.writeToParcel(dest, flags)
    dest.writeString(acknowledgedPrivacyPolicyVersion)
  }

  /**
   * A blank last name drops the separator, so "Ana" and " " give just "Ana".
   */
  fun joinName(separator: String) = if (lastName.isNotBlank()) {
    "$firstName$separator$lastName"
  } else {
    firstName
  }

  /**
   * Each take(1) is empty for an empty name, so first "ana" and last "" give "A".
   */
  val initials get() = "${firstName.take(1)}${lastName.take(1)}".uppercase()

  val maskedId get() = id.digitsOnly()
}
