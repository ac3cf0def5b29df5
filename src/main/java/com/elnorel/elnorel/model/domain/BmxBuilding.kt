/*
 * Holds a building's identity, contact details, time zone, optional address, fee strategy, pass
 * day limit, geofence, suspension flag and three optional credential strings, and converts them to
 * and from an Android Parcel. writeToParcel and CREATOR.createFromParcel must visit the fields in
 * the same order. Each nullable nested object or enum is preceded by an int marker, 0 or 1, that
 * tells the reader whether a value follows. capabilities and tags are mutable properties outside
 * the constructor and are not written to the parcel, so a building rebuilt from a parcel starts
 * with empty sets.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.domain.model.PartnersIntegration
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

data class BmxBuilding(
    val id: String,
    val guid: String,
    val name: String,
    val contactLabel: String,
    val contactPhoneNumber: String,
    val timeZone: String,
    val address: BmxAddress? = null,
    val amenityReservationsFeeStrategy: AmenityReservationsFeeStrategiesEnum?,
    val virtualPassDayLimit: Int,
    val geofence: Geofence? = null,
    val suspended: Boolean,
    val intercomBleDeviceKey: String? = null,
    val rensatroEncryptedCredentialBlob: String? = null,
    val rensatroKmd: String? = null,
) : Parcelable {

    /**
     * Because it is declared in the body, the data-class equals, hashCode, copy and toString
     * ignore it, and it may also be set to null.
     */
    var capabilities: Set<BmxBuildingCapability>? = setOf()

    var tags: Set<PartnersIntegration>? = setOf()

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(guid)
        writeString(name)
        writeString(contactLabel)
        writeString(contactPhoneNumber)
        writeString(timeZone)

        // A lone 0 marks a missing address. A 1 is followed by the address's own fields, which
        // BmxAddress.CREATOR reads back at the same position.
        if (address == null) {
            writeInt(0)
        } else {
            writeInt(1)
            address.writeToParcel(parcel, flags)
        }

        // The enum is written as its name and read back with valueOf, which throws for a name the
        // enum does not contain.
        if (amenityReservationsFeeStrategy == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(amenityReservationsFeeStrategy.name)
        }

        writeInt(virtualPassDayLimit)

        if (geofence == null) {
            writeInt(0)
        } else {
            writeInt(1)
            geofence.writeToParcel(parcel, flags)
        }

        // Written as 1 or 0, and the reader treats any nonzero value as true.
        writeInt(if (suspended) 1 else 0)
        // These three nullable strings need no marker because writeString accepts null and
        // readString returns it.
        writeString(intercomBleDeviceKey)
        writeString(rensatroEncryptedCredentialBlob)
        writeString(rensatroKmd)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gives false when capabilities is null or contains no match.
     */
    fun hasCapability(capability: BmxBuildingCapability): Boolean {
        return capabilities?.any { it == capability } ?: false
    }

    companion object CREATOR : Parcelable.Creator<BmxBuilding> {
        override fun createFromParcel(parcel: Parcel): BmxBuilding {
            return BmxBuilding(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else BmxAddress.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else AmenityReservationsFeeStrategiesEnum.valueOf(parcel.readString()!!),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else Geofence.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BmxBuilding?> {
            return arrayOfNulls(size)
        }
    }
}
