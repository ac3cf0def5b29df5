/*
 * Holds whether MFA is enabled and required, plus its allowed types. These are parcelled as two
 * 0/1 ints, a type count, then each type's name.
 */
package com.elnorel.elnorel.model.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserMfaConfig(
  val enabled: Boolean, val required: Boolean, val types: List<UserMfaType>
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UserMfaConfig> {
      override fun createFromParcel(parcel: Parcel): UserMfaConfig {
        return UserMfaConfig(
          enabled = parcel.readInt() != 0,
          required = parcel.readInt() != 0,
          types = sequence {
            repeat(times = parcel.readInt()) {
              // valueOf throws on a name that is not a UserMfaType. A zero count yields an empty
              // list.
              yield(UserMfaType.valueOf(parcel.readString()!!))
            }
          }.toList()
        )
      }

      override fun newArray(size: Int) = arrayOfNulls<UserMfaConfig>(size)
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(if (enabled) 1 else 0)
    dest.writeInt(if (required) 1 else 0)
    // The count must come before the names so the reader knows how many to take.
    dest.writeInt(types.size)
    types.forEach { dest.writeString(it.name) }
  }
}
