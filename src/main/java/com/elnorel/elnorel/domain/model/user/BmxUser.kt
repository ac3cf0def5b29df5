/*
 * Represents a user's profile, contact preference and MFA settings as a Parcelable value. The
 * Parcel constructor and writeToParcel mirror each other field by field, so any added or reordered
 * field must change in both. Nullable strings are written directly, the nullable
 * hasSollaviaSmartLock uses a presence flag, and contactPreference is stored by enum name. The
 * nested UserMfaConfig is written last and read by its own creator from the same parcel.
 */
package com.elnorel.elnorel.domain.model.user

import android.os.Parcel
import android.os.Parcelable

import com.elnorel.gql.type.TenantCallPreferenceEnum

import util.TextSanitizer

data class BmxUser(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phoneNumber: String?,
    val avatarUrl: String?,
    val hasSollaviaSmartLock: Boolean?,
    val contactPreference: TenantCallPreferenceEnum,
    val mfaConfig: UserMfaConfig
) : Parcelable {
    constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        firstName = parcel.readString()!!,
        lastName = parcel.readString()!!,
        email = parcel.readString()!!,
        phoneNumber = parcel.readString(),
        avatarUrl = parcel.readString(),
        hasSollaviaSmartLock = run {
            // Reads the presence flag first, and reads a second int as the boolean only when the
            // flag is nonzero. For example, the ints 1 then 0 give false, and a lone 0 gives null.
            when (parcel.readInt()) {
                0 -> null
                else -> parcel.readInt() != 0
            }
        },
        contactPreference = TenantCallPreferenceEnum.valueOf(parcel.readString()!!),
        mfaConfig = UserMfaConfig.createFromParcel(parcel),
    )

    /**
     * Recomputed from id on every access rather than stored.
     */
    val idKey get() = TextSanitizer.sanitizeUuid(id)

    /**
     * Omits the separator when lastName is blank. For example, "A" with a blank last name gives
     * "A", while "A" and "B" with " " give "A B".
     */
    fun formatName(separator: String) =
        when {
            lastName.isBlank() -> firstName
            else -> "$firstName$separator$lastName"
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeString(avatarUrl)
        // Nullable flag: 0 for null, otherwise 1 followed by the value
        parcel.writeInt(
            when (hasSollaviaSmartLock) {
                null -> 0
                else -> {
                    // The flag is written inside the when, before the outer writeInt emits the
                    // value, so the parcel gets 1 then the value in the order the constructor
                    // reads them.
                    parcel.writeInt(1)
                    if (hasSollaviaSmartLock) 1 else 0
                }
            }
        )
        parcel.writeString(contactPreference.name)
        // Must stay last, because the constructor hands the rest of the parcel to
        // UserMfaConfig.createFromParcel after reading contactPreference.
        mfaConfig.writeToParcel(parcel, flags);
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BmxUser> {
        override fun createFromParcel(parcel: Parcel): BmxUser {
            return BmxUser(parcel)
        }

        override fun newArray(size: Int): Array<BmxUser?> {
            return arrayOfNulls(size)
        }
    }
}
