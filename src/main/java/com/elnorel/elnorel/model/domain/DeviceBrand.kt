/*
 * Lists the supported lock brands with lower-case keys and a display form, and passes a brand
 * between components as a Parcelable by writing its constant name.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

enum class DeviceBrand(val value: String) : Parcelable {
    SOLLAVIA("sollavia"),
    LORNENO("lorneno"),
    YALE("yale"),
    UNKNOWN("");

    /**
     * The constant name is written rather than value, because createFromParcel reads it back with
     * valueOf, so renaming a constant breaks any parcel written before.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, "lorneno" gives "Lorneno". UNKNOWN gives an empty string.
     */
    fun displayName(): String {
        if (value.isEmpty()) return ""
        return value[0].uppercaseChar() + value.substring(1).lowercase(Locale.ROOT)
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that the Parcelable runtime
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<DeviceBrand> {
        override fun createFromParcel(parcel: Parcel): DeviceBrand {
            return DeviceBrand.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeviceBrand?> {
            return arrayOfNulls(size)
        }
    }
}
