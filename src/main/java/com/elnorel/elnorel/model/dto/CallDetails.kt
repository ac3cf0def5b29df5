/*
 * Holds a call's details as a Parcelable so they can be handed between Android components. The
 * private Parcel constructor reads the fields back in exactly the order writeToParcel writes them.
 * Enums travel as their constant names and are rebuilt with valueOf, and the boolean travels as an
 * int. toString masks the identifying and secret values so that the object can be logged.
 */
package com.elnorel.elnorel.model.dto

import android.os.Parcel
import android.os.Parcelable

data class CallDetails(
    val guid: String = "",
    val tenantId: String = "",
    var status: CallStatus = CallStatus.UNKNOWN,
    var imageUrl: String? = null,
    var notificationType: Call.NotificationType = Call.NotificationType.VISITOR,
    var panelName: String? = null,
    var provider: CallProvider = CallProvider.INTERNAL,
    var providerToken: String? = null,
    var sourceId: Int,
    var sourceType: SourceType = SourceType.UNKNOWN,
    var sourceName: String? = "",
    val isPressToUnlockDisabled: Boolean = false
) : Parcelable {
    override fun toString(): String {
        // guid is always shown as ****, while imageUrl and providerToken are masked only when set,
        // so the log still shows whether they are null.
        val dataToLog =
            "CallDetails(guid='****', tenantId='$tenantId', status=$status, imageUrl=${if (imageUrl != null)"****" else null}, notificationType=$notificationType, panelName=$panelName, provider=$provider, providerToken=${if (providerToken!= null)"****" else null}, sourceId=$sourceId, sourceType=$sourceType, sourceName=$sourceName, isPressToUnlockDisabled=$isPressToUnlockDisabled)"

        return dataToLog
    }

    /**
     * Any change to the order or the types here must be mirrored in writeToParcel. The !! reads
     * throw if a null string comes back, and each valueOf throws IllegalArgumentException for a
     * name that is not one of the enum's constants.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!, // guid
        parcel.readString()!!, // tenantId
        CallStatus.valueOf(parcel.readString()!!), // status
        parcel.readString(), // imageUrl
        Call.NotificationType.valueOf(parcel.readString()!!), // notificationType
        parcel.readString(), // panelName
        CallProvider.valueOf(parcel.readString()!!), // provider
        parcel.readString(), // providerToken
        parcel.readInt(), // sourceId
        SourceType.valueOf(parcel.readString()!!), // sourceType
        parcel.readString(), // sourceName
        parcel.readInt() != 0 // isPressToUnlockDisabled
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(tenantId)
        dest.writeString(status.name)
        dest.writeString(imageUrl)
        dest.writeString(notificationType.name)
        dest.writeString(panelName)
        dest.writeString(provider.name)
        dest.writeString(providerToken)
        dest.writeInt(sourceId)
        dest.writeString(sourceType.name)
        dest.writeString(sourceName)
        // Written as 1 or 0 because the constructor restores it with readInt() != 0.
        dest.writeInt(if (isPressToUnlockDisabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CallDetails> {
        override fun createFromParcel(parcel: Parcel): CallDetails {
            return CallDetails(parcel)
        }

        override fun newArray(size: Int): Array<CallDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallDetails> = Creator()
    }
}
