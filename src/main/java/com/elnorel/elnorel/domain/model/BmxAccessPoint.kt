/*
 * Models an access point, such as a door, that can be parcelled, with its capabilities, schedules,
 * building and reservations. Flags such as swipeToOpen are derived once from the constructor
 * values. writeToParcel and CREATOR.createFromParcel share one layout: a 0/1 presence flag before
 * each nullable collection or object, and an element count before each collection's items. The
 * mutable tenantId, status and doorSchedules are left out of the Parcel and out of equals and
 * hashCode.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.elnorel.elnorel.feature.hometab.AccessState

import app.bmx.AccessItem

class BmxAccessPoint(
    override val id: String,
    override val name: String,
    @Transient override var accessState: AccessState = AccessState.Idle(),
    val legacyId: String? = null,
    val openDuration: Int,
    val capabilities: Set<BmxAccessPointCapability>? = setOf(),
    val accessSchedule:  List<BmxTimeRestriction>? = listOf(),
    val doorOpenSchedules: List<BmxTimeRestriction>? = listOf(),
    val building: BmxBuilding? = null,
    val reservations: BmxAccessPointReservations? = null
) : BmxDevice(id, name), AccessItem {
    /**
     * tenantId is not written to the Parcel, so a copy read back from a Parcel starts with the
     * empty string.
     */
    var tenantId: String = ""

    /**
     * status is not parcelled either, so it is null after createFromParcel.
     */
    var status: AccessPointStatus? = null

    var doorSchedules: List<BmxTimeRestriction>? = emptyList()

    /**
     * These three flags are computed once at construction; a null capabilities set or building
     * makes them false.
     */
    val swipeToOpen = capabilities?.contains(BmxAccessPointCapability.SwipeToOpen) == true
    val elevatorEnabled = building?.getCapabilities()?.contains(BmxBuildingCapability.ElevatorEnabled) == true
    val elevatorCall = capabilities?.contains(BmxAccessPointCapability.ElevatorCall) == true

    /**
     * A null capabilities set answers false for every capability.
     */
    fun hasCapability(capability: BmxAccessPointCapability): Boolean {
        return capabilities?.contains(capability) == true
    }

    companion object CREATOR : Parcelable.Creator<BmxAccessPoint> {
        /**
         * The reads must match writeToParcel exactly in order and type, because a Parcel has no
         * field names and one misplaced read shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): BmxAccessPoint {
            return BmxAccessPoint(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                accessState = parcel.readParcelable<AccessState>(BmxAccessPoint::class.java.classLoader)!!,
                legacyId = parcel.readString(),
                openDuration = parcel.readInt(),
                capabilities = if (parcel.readInt() == 0) null else mutableSetOf<BmxAccessPointCapability>().apply {
                    repeat(parcel.readInt()) {
                        // valueOf throws IllegalArgumentException if the stored name is not a
                        // current constant.
                        add(BmxAccessPointCapability.valueOf(parcel.readString()!!))
                    }
                },
                accessSchedule = if (parcel.readInt() == 0) null else mutableListOf<BmxTimeRestriction>().apply {
                    repeat(parcel.readInt()) {
                        // Each restriction is read in place with no per-element flag, which
                        // matches how writeToParcel stores the elements.
                        add(BmxTimeRestriction.CREATOR.createFromParcel(parcel))
                    }
                },
                doorOpenSchedules = if (parcel.readInt() == 0) null else mutableListOf<BmxTimeRestriction>().apply {
                    repeat(parcel.readInt()) {
                        add(BmxTimeRestriction.CREATOR.createFromParcel(parcel))
                    }
                },
                building = if (parcel.readInt() == 0) null else BmxBuilding.createFromParcel(parcel),
                reservations = if (parcel.readInt() == 0) null else BmxAccessPointReservations.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<BmxAccessPoint?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Keeps the layout that createFromParcel expects. A change to one of the two must be made in
     * the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // writeParcelable records the concrete AccessState class, so the reader can rebuild the
        // right subtype with this class's loader.
        parcel.writeParcelable(accessState, flags)
        parcel.writeString(legacyId)
        parcel.writeInt(openDuration)
        if (capabilities == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(capabilities.size)
            capabilities.forEach { capability -> parcel.writeString(capability.name) }
        }
        if (this.accessSchedule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.accessSchedule.size)
            // Elements are written back to back after the count, without presence flags.
            this.accessSchedule.forEach { accessSchedule -> accessSchedule.writeToParcel(parcel, flags) }
        }
        if (this.doorOpenSchedules == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(doorOpenSchedules.size)
            this.doorOpenSchedules.forEach { doorOpenSchedule ->
                doorOpenSchedule.writeToParcel(parcel, flags)
            }
        }
        if (building == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            building.writeToParcel(parcel, flags)
        }
        if (reservations == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reservations.writeToParcel(parcel, flags)
        }
    }

    /**
     * This also prints tenantId, status and doorSchedules, which equals ignores, so two equal
     * points can print differently.
     */
    override fun toString(): String {
        return "BmxAccessPoint(id=$id, name=$name, accessState=$accessState, legacyId=$legacyId, openDuration=$openDuration, capabilities=$capabilities, accessSchedule=$accessSchedule, doorOpenSchedules=$doorOpenSchedules, building=$building, reservations=$reservations, tenantId=$tenantId, status=$status, doorSchedules=$doorSchedules)"
    }

    /**
     * Only constructor properties are compared, so points that differ only in tenantId, status or
     * doorSchedules are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmxAccessPoint) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (accessState != other.accessState) return false
        if (legacyId != other.legacyId) return false
        if (openDuration != other.openDuration) return false
        if (capabilities != other.capabilities) return false
        if (accessSchedule != other.accessSchedule) return false
        if (doorOpenSchedules != other.doorOpenSchedules) return false
        if (building != other.building) return false
        if (reservations != other.reservations) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, each step multiplied by 31, so equal points
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + accessState.hashCode()
        result = 31 * result + (legacyId?.hashCode() ?: 0)
        result = 31 * result + openDuration.hashCode()
        result = 31 * result + (capabilities?.hashCode() ?: 0)
        result = 31 * result + (accessSchedule?.hashCode() ?: 0)
        result = 31 * result + (doorOpenSchedules?.hashCode() ?: 0)
        result = 31 * result + (building?.hashCode() ?: 0)
        result = 31 * result + (reservations?.hashCode() ?: 0)
        return result
    }
}
