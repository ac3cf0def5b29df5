/*
 * Door release event that is also Parcelable, so it can be passed between Android components as
 * one object. writeToParcel and BmxDoorReleaseCreator must agree on the order of the fields.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.model.dto.PanelUserType
import java.util.Calendar
import events.ReleaseEvent

data class BmxDoorRelease(
    val id: String,
    val releaseMethod: Door.ReleaseMethod,
    val visitorType: Door.VisitorType,
    val panelUserType: PanelUserType,
    val visitorName: String,
    val qrKeyName: String,
    var panelName: String? = null,
    val imageMediumUrl: String?,
    val imageThumbUrl: String?,
    val timestampLoggedAt: Calendar,
    val timestampCreatedAt: Calendar
) : Parcelable, ReleaseEvent {

    /**
     * Fields are written in constructor order, enums by name and both timestamps as serializable
     * Calendar objects. panelName is a var, so the parcel gets whatever value it holds at the
     * moment of writing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(releaseMethod.name)
            writeString(visitorType.name)
            writeString(panelUserType.name)
            writeString(visitorName)
            writeString(qrKeyName)
            writeString(panelName)
            writeString(imageMediumUrl)
            writeString(imageThumbUrl)
            writeSerializable(timestampLoggedAt)
            writeSerializable(timestampCreatedAt)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = BmxDoorReleaseCreator()
    }

    class BmxDoorReleaseCreator : Parcelable.Creator<BmxDoorRelease> {
        /**
         * Arguments are positional, so each read must line up with its constructor parameter by
         * place. The six non-null strings use !!, and both timestamps are cast to non-null
         * Calendar.
         */
        override fun createFromParcel(parcel: Parcel): BmxDoorRelease {
            return BmxDoorRelease(
                parcel.readString()!!,
                Door.ReleaseMethod.valueOf(parcel.readString()!!),
                Door.VisitorType.valueOf(parcel.readString()!!),
                PanelUserType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Calendar,
                parcel.readSerializable() as Calendar
            )
        }

        /**
         * Returns a null-filled array of the requested size, as the Parcelable.Creator contract
         * requires.
         */
        override fun newArray(size: Int): Array<BmxDoorRelease?> {
            return arrayOfNulls(size)
        }
    }
}
