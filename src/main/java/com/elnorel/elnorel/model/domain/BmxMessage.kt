/*
 * Holds one message shown to the user and lets it move between Android components as a Parcelable.
 * The secondary constructor reads fields in exactly the order writeToParcel writes them. The
 * getters the screens use work out the sender line from the origin and the device name.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.model.dto.MessageOrigin
import com.elnorel.elnorel.model.dto.MessageType
import java.util.Date

data class BmxMessage(
    val id: String,
    val title: String? = null,
    val message: String? = null,
    val loggedAt: Date? = null,
    val logoMediumUrl: String? = null,
    val imageMediumUrl: String? = null,
    val origin: MessageOrigin = MessageOrigin.UNKNOWN,
    private val deviceName: String? = null,
    val type: MessageType = MessageType.TEXT,
    var messageId: String? = null
) : Parcelable {
    val isFrontDesk get() = origin == MessageOrigin.FRONT_DESK

    /** The names that the message screens read: the text, its time, its image, and its sender line. */
    val body get() = message
    val date get() = loggedAt
    val imageUrl get() = imageMediumUrl
    val subtitle get() = getDisplayName()

    /**
     * Uses the device name only when one is set and the origin reports isPackageRoomOrFrontDesk.
     * Otherwise it shows the origin's string resource, and falls back to "Unknown" when no
     * application instance exists. For example, a front-desk message with a null device name shows
     * the FRONT_DESK origin's resource text.
     */
    fun getDisplayName(): String {
        if (deviceName != null && origin.isPackageRoomOrFrontDesk) {
            return deviceName
        }
        return ElnoRelApplication.getInstance()?.getString(origin.resource) ?: "Unknown"
    }

    /**
     * Enums come back through valueOf on their stored names, so renaming a MessageOrigin or
     * MessageType constant makes older parcels throw. The id is never written as null, which the
     * !! relies on.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?,
        parcel.readString(),
        parcel.readString(),
        MessageOrigin.valueOf(parcel.readString()!!),
        parcel.readString(),
        MessageType.valueOf(parcel.readString()!!),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeSerializable(loggedAt)
        parcel.writeString(logoMediumUrl)
        parcel.writeString(imageMediumUrl)
        parcel.writeString(origin.name)
        parcel.writeString(deviceName)
        parcel.writeString(type.name)
        parcel.writeString(messageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxMessage> {
            override fun createFromParcel(parcel: Parcel) = BmxMessage(parcel)
            override fun newArray(size: Int): Array<BmxMessage?> = arrayOfNulls(size)
        }
    }
}
