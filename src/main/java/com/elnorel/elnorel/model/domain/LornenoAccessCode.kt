/*
 * Holds a user's access grants for a site, a list of per-device access entries plus optional
 * email, site id and user type, and flattens them into a Parcel by hand. Each nested entry writes
 * its three strings inline, and the outer reader rebuilds them by calling the nested CREATOR
 * directly, so the two sides must change together.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class LornenoAccessCode(
    val email: String?,
    val siteId: String?,
    val userAccess: List<LornenoUserAccess>,
    val userType: Int?
) : Parcelable {
    data class LornenoUserAccess(val accessId: String?, val accessLevel: String?, val deviceId: String?) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(accessId)
            dest.writeString(accessLevel)
            dest.writeString(deviceId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LornenoUserAccess> {
                override fun createFromParcel(source: Parcel): LornenoUserAccess {
                    return LornenoUserAccess(source.readString(), source.readString(), source.readString())
                }

                override fun newArray(size: Int): Array<LornenoUserAccess?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The layout is email, siteId, an entry count, the entries themselves, then the user type. Two
     * entries, for example, give count 2 followed by six strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(siteId)
        val arrSize = userAccess.size
        dest.writeInt(arrSize)
        for (access: LornenoUserAccess in userAccess) {
            // Each element is written inline without a class header. The reader must therefore
            // call LornenoUserAccess.CREATOR directly rather than use readParcelable.
            access.writeToParcel(dest, flags)
        }

        // The nullable Int is stored as a presence flag and then the value, so null writes [0] and
        // 5 writes [1, 5], and the reader checks the flag before reading a second Int.
        if (userType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(userType)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LornenoAccessCode> {
            override fun createFromParcel(source: Parcel): LornenoAccessCode {
                val email = source.readString()
                val siteId = source.readString()
                val accessSize = source.readInt()
                // The count read just before sets the initial capacity, and a negative count makes
                // the ArrayList constructor throw.
                val userAccess = ArrayList<LornenoUserAccess>(accessSize)
                for (i: Int in 0 until accessSize) {
                    userAccess.add(LornenoUserAccess.CREATOR.createFromParcel(source))
                }

                val hasType = source.readInt() != 0
                val type = if (hasType) source.readInt() else null
                return LornenoAccessCode(email, siteId, userAccess, type)
            }

            override fun newArray(size: Int): Array<LornenoAccessCode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
