/*
 * BmxSmartLock is a device entry that carries an access state, an optional legacy numeric id, a
 * set of capabilities and a unit-door flag, and it can be written to and read from an Android
 * Parcel. equals, hashCode and toString are written by hand over the same six values, including
 * accessState. isSwipeToOpen is derived from the capability set at construction. writeToParcel and
 * SmartLockCreator must keep the same field order.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import app.bmx.AccessItem
import com.elnorel.elnorel.feature.hometab.AccessState

import java.util.LinkedHashSet

class BmxSmartLock(
    override val id: String,
    override val name: String,
    @Transient override var accessState: AccessState = AccessState.Idle(),
    val legacyDeviceId: Int?,
    val capabilities: Set<BmxAccessPointCapability>? = emptySet(),
    val atUnitDoors: Boolean = false
): BmxDevice(id, name), AccessItem {

    /**
     * A null capability set is treated the same as an empty one, so the result is false.
     */
    fun hasCapability(capability: BmxAccessPointCapability): Boolean =
        capabilities?.any { it == capability } ?: false
    /**
     * This is computed once during construction, not on each read.
     */
    val isSwipeToOpen: Boolean = hasCapability(BmxAccessPointCapability.SwipeToOpen)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BmxSmartLock) {
            return false
        }

        if (id != other.id) return false
        if (name != other.name) return false
        // Because access state is compared, the same lock in two different states is unequal and
        // also hashes differently.
        if (accessState != other.accessState) return false
        if (legacyDeviceId != other.legacyDeviceId) return false
        if (capabilities != other.capabilities) return false
        if (atUnitDoors != other.atUnitDoors) return false

        return true
    }

    override fun hashCode(): Int {
        // This combines the same fields as equals in the same order, with a multiplier of 31, and
        // null fields contribute 0.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + accessState.hashCode()
        result = 31 * result + (legacyDeviceId?.hashCode() ?: 0)
        result = 31 * result + (capabilities?.hashCode() ?: 0)
        result = 31 * result + (if (atUnitDoors) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BmxSmartLock(id=$id, name=$name, accessState=$accessState, legacyDeviceId=$legacyDeviceId, capabilities=$capabilities, atUnitDoors=$atUnitDoors)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        // The access state is written with its class name and read back through this class's class
        // loader.
        out.writeParcelable(accessState, flags)
        if (legacyDeviceId == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(legacyDeviceId)
        }
        // Example: {SwipeToOpen} writes 1, 1, "SwipeToOpen", and null writes only 0.
        if (capabilities == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(capabilities.size)
            capabilities.forEach { out.writeString(it.name) }
        }
        out.writeInt(if (atUnitDoors) 1 else 0)
    }

    class SmartLockCreator : Parcelable.Creator<BmxSmartLock> {
        override fun createFromParcel(source: Parcel): BmxSmartLock {
            return BmxSmartLock(
                source.readString()!!,
                source.readString()!!,
                source.readParcelable(BmxSmartLock::class.java.classLoader)!!,
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt().let { size ->
                    LinkedHashSet<BmxAccessPointCapability>(size).apply {
                        // An unknown capability name makes valueOf throw, which aborts the whole
                        // read.
                        repeat(size) { add(BmxAccessPointCapability.valueOf(source.readString()!!)) }
                    }
                },
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BmxSmartLock?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BmxSmartLock> = SmartLockCreator()
    }
}
