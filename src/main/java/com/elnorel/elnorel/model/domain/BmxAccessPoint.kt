/*
 * Models one access point as a Parcelable domain object that also serves as an AccessItem, with
 * capability checks that combine its own capabilities, its building's capabilities and its reader
 * hardware. Three boolean flags are computed once, when the object is built, from constructor
 * values. writeToParcel and AccessPointCreator share one field order, and every nullable field is
 * preceded by a 0/1 presence marker. equals and hashCode cover the constructor fields, the derived
 * flags and three of the four mutable fields, so changing tenantId, status or doorSchedules
 * changes the hash.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import app.bmx.AccessItem
import app.bmx.AccessWindow
import app.schedule.RecurringAccessTime
import com.elnorel.elnorel.feature.hometab.AccessState
import java.util.LinkedHashSet

/**
 * For the list and set fields, null and empty are distinct states, and both survive a parcel round
 * trip because of the presence marker.
 */
class BmxAccessPoint(
    override val id: String,
    override val name: String,
    override var accessState: AccessState = AccessState.Idle(),
    val legacyId: String? = null,
    val openDuration: Int,
    val capabilities: Set<BmxAccessPointCapability>? = emptySet(),
    val accessSchedule: List<BmxTimeRestriction>? = emptyList(),
    val doorOpenSchedules: List<BmxTimeRestriction>? = emptyList(),
    val building: BmxBuilding? = null,
    val reservations: BmxAccessPointReservations? = null,
    val intercomDevices: List<BmxIntercomDevice> = emptyList(),
    val cloudBasedAccessControllerReaderSerialNumbers: List<String> = emptyList(),
    val isOnline: Boolean = true,
) : BmxDevice(id, name), Parcelable, AccessItem {
    /**
     * These flags read only vals, so they stay consistent with the constructor arguments for the
     * life of the object.
     */
    val hasSwipeToOpen: Boolean = hasCapability(BmxAccessPointCapability.SwipeToOpen)
    /**
     * The flag comes from the building's capabilities, not from the point's own ElevatorEnabled
     * capability. It is false when either the building or its capability set is null.
     */
    val hasElevatorEnabled: Boolean = building?.capabilities?.any { it == BmxBuildingCapability.ElevatorEnabled } ?: false
    val hasElevatorCall: Boolean = hasCapability(BmxAccessPointCapability.ElevatorCall)
    /**
     * The four mutable fields below are not written to the parcel, so a copy rebuilt from a
     * parcel has their defaults.
     */
    var tenantId: String = ""
    var status: AccessWindow? = null
    var doorSchedules: List<BmxTimeRestriction>? = emptyList()
    var recurringAccessTimes: List<RecurringAccessTime> = emptyList()

    /**
     * A null capability set gives false, the same result as an empty set.
     */
    fun hasCapability(capability: BmxAccessPointCapability) = capabilities?.any { it == capability } ?: false

    /**
     * This is true only when the point reports offline and the BLE path is available; an online
     * point always gives false here.
     */
    fun isOfflineBleAccessible(): Boolean {
        return !isOnline && hasBleAccess()
    }

    // BLE access needs support from both the building and the access point, plus an intercom or a non-blank reader serial number.
    fun hasBleAccess() = building?.hasCapability(BmxBuildingCapability.BleAccessEnabled) == true
            && hasCapability(BmxAccessPointCapability.Bluetooth)
            && (intercomDevices.isNotEmpty() || cloudBasedAccessControllerReaderSerialNumbers.all { it.isBlank() }.not())

    /**
     * No file descriptors are carried, so the flags value is 0.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order here is the wire format. For example, capabilities {Bluetooth, DoorPins} are
     * written as 1, 2, "Bluetooth", "DoorPins", while a null set is written as a single 0.
     */
    override fun writeToParcel(  parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(name)
        writeParcelable(accessState, flags)
        writeString(legacyId)
        writeInt(openDuration)
        if (capabilities == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(capabilities.size)
            // This writes the enum constant name, not its capability string, because the reader
            // uses valueOf. Renaming a constant breaks parcels that were written before the
            // rename.
            capabilities.forEach { writeString(it.name) }
        }
        if (accessSchedule == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(accessSchedule.size)
            accessSchedule.forEach { it.writeToParcel(this, flags) }
        }
        if (doorOpenSchedules == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(doorOpenSchedules.size)
            doorOpenSchedules.forEach { it.writeToParcel(this, flags) }
        }
        if (building == null) {
            writeInt(0)
        } else {
            writeInt(1)
            building.writeToParcel(this, flags)
        }
        if (reservations == null) {
            writeInt(0)
        } else {
            writeInt(1)
            reservations.writeToParcel(this, flags)
        }
        // intercomDevices is non-null, so only its size is written, with no presence marker.
        writeInt(intercomDevices.size)
        intercomDevices.forEach { it.writeToParcel(this, flags) }
        writeStringList(cloudBasedAccessControllerReaderSerialNumbers)
        writeInt(if (isOnline) 1 else 0)
        // with returns its last expression, and writeToParcel must return Unit.
        Unit
    }


    /**
     * Reads must match writeToParcel exactly, in count and order. One extra or missing readInt
     * shifts every later field.
     */
    class AccessPointCreator : Parcelable.Creator<BmxAccessPoint> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // id, name and accessState are asserted non-null, so a parcel holding null for any of
            // them throws NullPointerException.
            BmxAccessPoint(
                id = readString()!!,
                name = readString()!!,
                accessState = readParcelable<AccessState>(BmxAccessPoint::class.java.classLoader)!!,
                legacyId = readString(),
                openDuration = readInt(),
                capabilities = if (readInt() == 0) null else {
                    val capSize = readInt()
                    // LinkedHashSet keeps the written order. valueOf throws
                    // IllegalArgumentException for a name that matches no constant.
                    LinkedHashSet<BmxAccessPointCapability>(capSize).apply { repeat(capSize) { add(BmxAccessPointCapability.valueOf(readString()!!)) } }
                },
                accessSchedule = if (readInt() == 0) null else {
                    val restrictionSize = readInt()
                    // Each element reads itself from the same parcel and advances its position, so
                    // the size read first controls how many reads are made.
                    ArrayList<BmxTimeRestriction>(restrictionSize).apply { repeat(restrictionSize) { add(BmxTimeRestriction.CREATOR.createFromParcel(parcel)) } }
                },
                doorOpenSchedules = if (readInt() == 0) null else {
                    val doorOpenSize = readInt()
                    ArrayList<BmxTimeRestriction>(doorOpenSize).apply { repeat(doorOpenSize) { add(BmxTimeRestriction.CREATOR.createFromParcel(parcel)) } }
                },
                building = if (readInt() == 0) null else BmxBuilding.CREATOR.createFromParcel(parcel),
                reservations = if (readInt() == 0) null else BmxAccessPointReservations.CREATOR.createFromParcel(parcel),
                intercomDevices = readInt().let { size -> ArrayList<BmxIntercomDevice>(size).apply { repeat(size) { add(BmxIntercomDevice.CREATOR.createFromParcel(parcel)) } } },
                cloudBasedAccessControllerReaderSerialNumbers = createStringArrayList()!!,
                isOnline = readInt() != 0,
            )
        }

        /**
         * Parcelable.Creator requires this to give an array of the requested size, filled with
         * nulls.
         */
        override fun newArray(size: Int): Array<out BmxAccessPoint?>? = arrayOfNulls(size)
    }

    /**
     * The check compares exact runtime classes, so an instance of a subclass never equals a
     * BmxAccessPoint. recurringAccessTimes is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other::class.java) return false
        other as BmxAccessPoint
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
        if (intercomDevices != other.intercomDevices) return false
        if (cloudBasedAccessControllerReaderSerialNumbers != other.cloudBasedAccessControllerReaderSerialNumbers) return false
        if (isOnline != other.isOnline) return false
        if (tenantId != other.tenantId) return false
        if (status != other.status) return false
        if (doorSchedules != other.doorSchedules) return false
        if (hasSwipeToOpen != other.hasSwipeToOpen) return false
        if (hasElevatorEnabled != other.hasElevatorEnabled) return false
        if (hasElevatorCall != other.hasElevatorCall) return false

        return true
    }

    /**
     * Uses the 31-multiplier scheme over the same fields as equals, so equal objects hash equally;
     * null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + accessState.hashCode()
        result = 31 * result + (legacyId?.hashCode() ?: 0)
        result = 31 * result + openDuration
        result = 31 * result + (capabilities?.hashCode() ?: 0)
        result = 31 * result + (accessSchedule?.hashCode() ?: 0)
        result = 31 * result + (doorOpenSchedules?.hashCode() ?: 0)
        result = 31 * result + (building?.hashCode() ?: 0)
        result = 31 * result + (reservations?.hashCode() ?: 0)
        result = 31 * result + intercomDevices.hashCode()
        result = 31 * result + cloudBasedAccessControllerReaderSerialNumbers.hashCode()
        result = 31 * result + isOnline.hashCode()
        result = 31 * result + tenantId.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (doorSchedules?.hashCode() ?: 0)
        result = 31 * result + hasSwipeToOpen.hashCode()
        result = 31 * result + hasElevatorEnabled.hashCode()
        result = 31 * result + hasElevatorCall.hashCode()
        return result
    }

    /**
     * The derived flags and recurringAccessTimes are left out of this text.
     */
    override fun toString(): String {
        return "BmxAccessPoint(id=$id, name=$name, accessState=$accessState, legacyId=$legacyId, openDuration=$openDuration, capabilities=$capabilities, accessSchedule=$accessSchedule, doorOpenSchedules=$doorOpenSchedules, building=$building, reservations=$reservations, intercomDevices=$intercomDevices, cloudBasedAccessControllerReaderSerialNumbers=$cloudBasedAccessControllerReaderSerialNumbers, isOnline=$isOnline, tenantId=$tenantId, status=$status, doorSchedules=$doorSchedules)"
    }

    companion object {
        @JvmField
        val CREATOR = AccessPointCreator()
    }
}
