/*
 * Describes a lock that can be opened remotely, with its device identity, its current access
 * state, an optional legacy ID and a capability set. The capability flags are worked out once at
 * construction. The parcel format writes a 0/1 presence marker before each nullable field, and the
 * secondary constructor mirrors writeToParcel step by step.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import app.bmx.AccessItem
import com.elnorel.elnorel.feature.hometab.AccessState
import java.util.LinkedHashSet

class BmxRemoteLock(
    override val id: String,
    override val name: String,
    @Transient override var accessState: AccessState = AccessState.Idle(),
    val legacyDeviceId: Int?,
    val capabilities: Set<BmxAccessPointCapability>? = emptySet(),
    val isAtUnitDoors: Boolean
) : BmxDevice(id, name), Parcelable, AccessItem {
    /**
     * A null capability set makes every flag and every hasCapability call false rather than
     * failing.
     */
    val supportsSwipeToOpen = capabilities?.any { it == BmxAccessPointCapability.SwipeToOpen } == true
    val hasVirtualKeys = capabilities?.any { it == BmxAccessPointCapability.VirtualKeys } == true
    fun hasCapability(capability: BmxAccessPointCapability) = capabilities?.any { it == capability } == true

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<AccessState>(BmxRemoteLock::class.java.classLoader)!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            LinkedHashSet<BmxAccessPointCapability>(size).apply {
                repeat(size) {
                    add(BmxAccessPointCapability.valueOf(parcel.readString()!!))
                }
            }
        },
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(accessState, flags)
        if (legacyDeviceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(legacyDeviceId)
        }
        if (capabilities == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(capabilities.size)
            for (capability in capabilities) {
                parcel.writeString(capability.name)
            }
        }
        parcel.writeInt(if (isAtUnitDoors) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxRemoteLock> {
            override fun createFromParcel(parcel: Parcel) = BmxRemoteLock(parcel)
            override fun newArray(size: Int): Array<BmxRemoteLock?> = arrayOfNulls(size)
        }
    }
}
