/*
 * Bundles a user's MFA enabled and required flags with the list of allowed MFA types, and makes
 * them Parcelable. The booleans are stored as ints, and the types as a count followed by each enum
 * name. createFromParcel reads them back in the same order, and BmxUser embeds this layout at the
 * end of its own parcel.
 */
package com.elnorel.elnorel.domain.model.user

import android.os.Parcel
import android.os.Parcelable

data class UserMfaConfig(
    val enabled: Boolean,
    val required: Boolean,
    val types: List<UserMfaType>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeInt(if (required) 1 else 0)
        dest.writeInt(types.size)
        for (type in types) {
            dest.writeString(type.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<UserMfaConfig> {
        override fun createFromParcel(parcel: Parcel): UserMfaConfig {
            val enabled = parcel.readInt() != 0
            val required = parcel.readInt() != 0
            // An empty list was written as a count of 0, so the loop reads nothing. Each name must
            // match a UserMfaType constant, or valueOf throws.
            val typesSize = parcel.readInt()
            val types = mutableListOf<UserMfaType>()
            for (i in 0 until typesSize) {
                types.add(UserMfaType.valueOf(parcel.readString()!!))
            }
            return UserMfaConfig(enabled, required, types)
        }

        override fun newArray(size: Int): Array<UserMfaConfig?> {
            return arrayOfNulls(size)
        }
    }
}
