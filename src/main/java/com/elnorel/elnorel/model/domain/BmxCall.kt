/*
 * Describes one call record with its type, notification type, image URL, display status, status,
 * initial flag and two timestamps. It has Parcelable support and hand-written equals, hashCode and
 * toString. writeToParcel and createFromParcel share one field order: enums travel as names and
 * come back through valueOf, and the dates go through Java serialization. note is a mutable body
 * property left out of the parcel, equality, hash and string. It therefore resets to "" after
 * parceling and never affects comparisons.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallStatus
import java.util.Date

class BmxCall(
    val id: String,
    val guid: String? = null,
    val type: Call.Type = Call.Type.APP,
    val notificationType: Call.NotificationType = Call.NotificationType.VISITOR,
    val imageMediumUrl: String? = null,
    val displayStatus: CallDisplayStatus = CallDisplayStatus.DOOR_OPENED,
    val status: CallStatus = CallStatus.UNKNOWN,
    val initial: Boolean = false,
    val loggedAt: Date? = null,
    val createdAt: Date? = null,
) : Parcelable {

    var note: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.guid)
        // The enum names are always written non-null, which is what lets the reader apply !!
        // before valueOf for these four fields.
        parcel.writeString(type.name)
        parcel.writeString(notificationType.name)
        parcel.writeString(imageMediumUrl)
        parcel.writeString(displayStatus.name)
        parcel.writeString(status.name)
        parcel.writeInt(if (initial) 1 else 0)
        // writeSerializable accepts a null Date, and the nullable cast on the reading side accepts
        // the null that comes back.
        parcel.writeSerializable(loggedAt)
        parcel.writeSerializable(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BmxCall> {
        override fun createFromParcel(parcel: Parcel): BmxCall {
            return BmxCall(
                parcel.readString()!!,
                parcel.readString(),
                Call.Type.valueOf(parcel.readString()!!),
                Call.NotificationType.valueOf(parcel.readString()!!),
                parcel.readString(),
                CallDisplayStatus.valueOf(parcel.readString()!!),
                CallStatus.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?
            )
        }

        override fun newArray(size: Int): Array<BmxCall?> {
            return arrayOfNulls(size)
        }
    }


    override fun toString(): String {
        return "BmxCall(id = $id, guid=$guid, type=$type, notificationType=$notificationType, imageMediumUrl=$imageMediumUrl, displayStatus=$displayStatus, status=$status, initial=$initial, loggedAt=$loggedAt, createdAt=$createdAt)"
    }

    /**
     * Compares the ten constructor values in order and returns false at the first mismatch, so two
     * calls that differ only in note are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxCall) return false
        if (id != other.id) return false
        if (guid != other.guid) return false
        if (type != other.type) return false
        if (notificationType != other.notificationType) return false
        if (imageMediumUrl != other.imageMediumUrl) return false
        if (displayStatus != other.displayStatus) return false
        if (status != other.status) return false
        if (initial != other.initial) return false
        if (loggedAt != other.loggedAt) return false
        if (createdAt != other.createdAt) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the same ten values as equals with a multiplier of 31, with each null counting as
        // 0. Equal calls therefore hash equally, which keeps them consistent in sets and maps.
        var result = id.hashCode()
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + notificationType.hashCode()
        result = 31 * result + (imageMediumUrl?.hashCode() ?: 0)
        result = 31 * result + displayStatus.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + initial.hashCode()
        result = 31 * result + (loggedAt?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        return result
    }


}
