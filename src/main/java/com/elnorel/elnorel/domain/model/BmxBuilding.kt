/*
 * Holds a building's id, name, optional time zone and optional address, plus a mutable capability
 * set, and moves the fixed fields across Parcels. The capabilities are kept outside the
 * constructor. They are not compared by equals, hashed, printed or parcelled, so a building
 * rebuilt from a Parcel starts with an empty set until setCapabilities is called.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

class BmxBuilding(
    private val buildingId: String,
    val name: String,
    private val timeZone: String? = "",
    private val address: BmxAddress? = null
) : Parcelable {

    /**
     * setCapabilities replaces the whole set at once, storing the reference as passed rather than
     * merging.
     */
    private var capabilities: Set<BmxBuildingCapability> = emptySet()

    fun getCapabilities() = capabilities

    fun setCapabilities(capabilities: Set<BmxBuildingCapability>) {
        this.capabilities = capabilities
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxBuilding) return false

        if (buildingId != other.buildingId) return false
        if (name != other.name) return false
        if (timeZone != other.timeZone) return false
        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        var result = buildingId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (timeZone?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmxBuilding(id=$buildingId, name=$name, timeZone=$timeZone, address=$address)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(buildingId)
            writeString(name)
            writeString(timeZone)
            // A present address is written as 1 followed by its fields, and a missing one as 0
            // alone. createFromParcel reads this flag before deciding whether to build a
            // BmxAddress.
            if (address == null) {
                writeInt(0)
            } else {
                writeInt(1)
                address.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxBuilding> {
        override fun createFromParcel(parcel: Parcel): BmxBuilding {
            return BmxBuilding(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else BmxAddress.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<BmxBuilding?> {
            return arrayOfNulls(size)
        }
    }
}
