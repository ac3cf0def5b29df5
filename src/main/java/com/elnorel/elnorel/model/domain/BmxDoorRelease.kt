/*
 * A Parcelable record of one door release event: the method used, who triggered it, optional
 * photos and plate, and when it was logged and created. writeToParcel and the private Parcel
 * constructor must handle fields in the same order, since a Parcel holds no field names. Enums
 * travel as their names and Calendars through Java serialization.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.PanelUserType
import java.util.Calendar
import widgets.AccessSchedule2

/**
 * Represents a door release/unlock event with metadata about who triggered it and when.
 */
@StabilityInferred(parameters = 0)
data class BmxDoorRelease(
    val releaseId: String,                          // Unique identifier for this release event
    val releaseMethod: DoorReleaseMethod,           // How the door was unlocked
    val visitorType: Door.VisitorType,
    val panelUserType: PanelUserType,
    val visitorName: String,                        // Who triggered it
    val qrKeyName: String,                          // QR key name if applicable
    var panelName: String? = null,                  // Panel name, can be set later
    val imageMediumUrl: String?,                    // Medium-size photo of the visitor
    val imageThumbUrl: String?,                     // Thumbnail photo
    val licensePlate: String?,                      // License plate, if any
    val timestampLoggedAt: Calendar,
    val timestampCreatedAt: Calendar,
) : Parcelable, AccessSchedule2 {

    /**
     * Reads each field in the order writeToParcel writes it. The !! on required strings throws if
     * a null was written. valueOf throws IllegalArgumentException when a stored name matches no
     * constant.
     */
    private constructor(parcel: Parcel) : this(
        releaseId = parcel.readString()!!,
        releaseMethod = DoorReleaseMethod.valueOf(parcel.readString()!!),
        visitorType = Door.VisitorType.valueOf(parcel.readString()!!),
        panelUserType = PanelUserType.valueOf(parcel.readString()!!),
        visitorName = parcel.readString()!!,
        qrKeyName = parcel.readString()!!,
        panelName = parcel.readString(),
        imageMediumUrl = parcel.readString(),
        imageThumbUrl = parcel.readString(),
        licensePlate = parcel.readString(),
        timestampLoggedAt = parcel.readSerializable() as Calendar,
        timestampCreatedAt = parcel.readSerializable() as Calendar,
    )

    /**
     * Identifies the type of release that triggered this event.
     */
    enum class DoorReleaseMethod {
        // Constants are parcelled by name, so reordering them is harmless, but renaming one
        // changes which stored names valueOf accepts.
        API,
        BLUETOOTH,
        BLUETOOTH_SWIPE_TO_OPEN,
        DELIVERY_PASS,
        DOOR_SENSOR,
        FIRE_ALARM,
        FRONT_DESK_STATION,
        FRONT_DESK_STATION_CALL,
        MOBILE_CALL,
        NFC,
        REMOTE_DOORMAN,
        REQUEST_TO_EXIT,
        RFID,
        SCHEDULER,
        SWIPE_TO_OPEN,
        TENANT_PIN,
        VEHICLE_STICKER,
        VIRTUAL_KEY_PIN,
        VIRTUAL_KEY_SCAN,
        VIRTUAL_KEY_SWIPE_TO_OPEN,
        VOIP_CALL,
        BUTTON,
        DELIVERY_PICKUP_PIN,
        VENDOR_RFID_TAG,
        VIRTUAL_FOB,
        LICENSE_PLATE,
        UNKNOWN;
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(releaseId)
        // The name is written rather than the ordinal, so the constructor's valueOf restores the
        // same constant even if the enum order changes.
        dest.writeString(releaseMethod.name)
        dest.writeString(visitorType.name)
        dest.writeString(panelUserType.name)
        dest.writeString(visitorName)
        dest.writeString(qrKeyName)
        // The four nullable fields go through writeString, which accepts null; the constructor
        // reads them without !!, so null round-trips.
        dest.writeString(panelName)
        dest.writeString(imageMediumUrl)
        dest.writeString(imageThumbUrl)
        dest.writeString(licensePlate)
        // writeSerializable stores the whole Calendar, time zone included; the constructor casts
        // the result back to Calendar.
        dest.writeSerializable(timestampLoggedAt)
        dest.writeSerializable(timestampCreatedAt)
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<BmxDoorRelease> {
        override fun createFromParcel(parcel: Parcel): BmxDoorRelease {
            return BmxDoorRelease(parcel)
        }

        override fun newArray(size: Int): Array<BmxDoorRelease?> {
            return arrayOfNulls(size)
        }
    }
}
