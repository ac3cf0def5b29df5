/*
 * Immutable call record that is passed between Android components as a Parcelable. writeToParcel
 * writes each constructor field in a fixed order, and BmxCallCreator, exposed through the static
 * CREATOR field, rebuilds a BmxCall by reading the fields back in that same order. Enums travel by
 * their names and dates as serializable objects.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.legacy.recent.calls.data.CallDisplayStatus
import java.util.Date

data class BmxCall(
    val id: String,
    val guid: String? = null,
    val type: Call.Type = Call.Type.APP,
    val notificationType: Call.NotificationType = Call.NotificationType.VISITOR,
    val imageMediumUrl: String? = null,
    val displayStatus: CallDisplayStatus = CallDisplayStatus.DOOR_OPENED,
    val status: CallStatus = CallStatus.UNKNOWN,
    val initial: Boolean = false,
    val loggedAt: Date? = null,
    val createdAt: Date? = null
) : Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and the
     * parcel; a parcel round trip resets it to the empty string.
     */
    var extraInfo: String = ""

    /**
     * Lists every constructor field but leaves out extraInfo.
     */
    override fun toString(): String {
        return "BmxCall(id = $id, guid=$guid, type=$type, notificationType=$notificationType, " +
            "imageMediumUrl=$imageMediumUrl, displayStatus=$displayStatus, status=$status, " +
            "initial=$initial, loggedAt=$loggedAt, createdAt=$createdAt)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(guid)
            writeString(type.name)
            writeString(notificationType.name)
            writeString(imageMediumUrl)
            writeString(displayStatus.name)
            writeString(status.name)
            // The flag is written as 1 or 0, and on reading any non-zero value counts as true.
            writeInt(if (initial) 1 else 0)
            writeSerializable(loggedAt)
            writeSerializable(createdAt)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = BmxCallCreator()
    }

    class BmxCallCreator : Parcelable.Creator<BmxCall> {
        /**
         * Reads must follow the write order exactly. A stored name that is not a constant of its
         * enum makes valueOf throw IllegalArgumentException, and null dates come back as null.
         */
        override fun createFromParcel(parcel: Parcel): BmxCall {
            return BmxCall(
                id = parcel.readString()!!,
                guid = parcel.readString(),
                type = Call.Type.valueOf(parcel.readString()!!),
                notificationType = Call.NotificationType.valueOf(parcel.readString()!!),
                imageMediumUrl = parcel.readString(),
                displayStatus = CallDisplayStatus.valueOf(parcel.readString()!!),
                status = CallStatus.valueOf(parcel.readString()!!),
                initial = parcel.readInt() != 0,
                loggedAt = parcel.readSerializable() as Date?,
                createdAt = parcel.readSerializable() as Date?
            )
        }

        override fun newArray(size: Int): Array<BmxCall?> {
            return arrayOfNulls(size)
        }
    }
}
