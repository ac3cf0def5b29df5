/*
 * Message model that parcels its fields in a fixed order and builds a display name from either the
 * sending device or the origin's string resource. BmxMessageCreator reads the fields back in the
 * order writeToParcel writes them.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.model.dto.MessageOrigin
import com.elnorel.elnorel.model.dto.MessageType
import com.elnorel.elnorel.ElnoRelApplication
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
    /**
     * deviceName is used only when it is non-null and the origin's isPackageRoomOrFrontDesk is
     * true. Otherwise the name comes from the origin's string resource, and if no application
     * instance is available the result is "Unknown".
     */
    fun getDisplayName(): String {
        return when {
            deviceName != null && origin.isPackageRoomOrFrontDesk -> deviceName
            else -> ElnoRelApplication.getInstance()?.getString(origin.resource)
                ?: "Unknown"
        }
    }
    fun isFrontDesk(): Boolean {
        return origin == MessageOrigin.FRONT_DESK
    }

    /**
     * deviceName is private but is still written, so the sender name survives a round trip; origin
     * and type travel by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(title)
            writeString(message)
            writeSerializable(loggedAt)
            writeString(logoMediumUrl)
            writeString(imageMediumUrl)
            writeString(origin.name)
            writeString(deviceName)
            writeString(type.name)
            writeString(messageId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = BmxMessageCreator()
    }

    class BmxMessageCreator : Parcelable.Creator<BmxMessage> {
        /**
         * valueOf on origin and type throws IllegalArgumentException if the stored name matches no
         * constant. loggedAt and messageId may come back null.
         */
        override fun createFromParcel(parcel: Parcel): BmxMessage {
            return BmxMessage(
                id = parcel.readString()!!,
                title = parcel.readString(),
                message = parcel.readString(),
                loggedAt = parcel.readSerializable() as Date?,
                logoMediumUrl = parcel.readString(),
                imageMediumUrl = parcel.readString(),
                origin = MessageOrigin.valueOf(parcel.readString()!!),
                deviceName = parcel.readString(),
                type = MessageType.valueOf(parcel.readString()!!),
                messageId = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BmxMessage?> {
            return arrayOfNulls(size)
        }
    }
}
