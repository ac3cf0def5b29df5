/*
 * A remote lock with an access state, an optional index, an optional capability set and an enabled
 * flag. The swipe and virtual-key flags are computed from the set once, at construction;
 * hasCapability checks any capability, and a null set counts as having none. writeToParcel and
 * ParcelCreator must agree on a layout of a marker followed by a value.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import app.bmx.AccessItem

import com.elnorel.elnorel.feature.hometab.AccessState

class BmxRemoteLock(

    override val id: String,

    override val name: String,

    @Transient override var accessState: AccessState = AccessState.Idle(),

    val index: Int?,

    private val capabilities: Set<BmxAccessPointCapability>? = emptySet(),

    val enabled: Boolean,
) : BmxDevice(id, name), AccessItem {

    /**
     * Set in the initializer, so it reflects only the capabilities passed to the constructor; null
     * gives false.
     */
    val swipeToOpenEnabled: Boolean = capabilities?.any { it == BmxAccessPointCapability.SwipeToOpen }
        ?: false

    val virtualKeysEnabled = capabilities?.any { it == BmxAccessPointCapability.VirtualKeys }
        ?: false

    fun hasCapability(capability: BmxAccessPointCapability): Boolean =
        capabilities?.any { it == capability } ?: false

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeParcelable(accessState, flags)
        // Writes 0 for null, or 1 followed by the value, so an index of 0 stays distinct from no
        // index.
        if (index == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(index)
        }
        if (capabilities == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            // Stored as a count followed by each enum name; the set {SwipeToOpen, VirtualKeys}
            // writes 1, 2, "SwipeToOpen", "VirtualKeys".
            out.writeInt(capabilities.size)
            capabilities.forEach { out.writeString(it.name) }
        }
        // Written as 1 or 0, and read back as true for any nonzero value.
        out.writeInt(if (enabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxRemoteLock> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxRemoteLock> {
        /**
         * The arguments are evaluated top to bottom, which matches the write order; each 0/1
         * marker decides whether the next value is read.
         */
        override fun createFromParcel(`in`: Parcel): BmxRemoteLock = BmxRemoteLock(
            id = `in`.readString()!!,
            name = `in`.readString()!!,
            accessState = `in`.readParcelable(BmxRemoteLock::class.java.classLoader)!!,
            index = if (`in`.readInt() == 0) null else `in`.readInt(),
            capabilities = if (`in`.readInt() == 0) null
                else `in`.readInt().let { size ->
                    LinkedHashSet<BmxAccessPointCapability>(size).apply {
                        // The LinkedHashSet keeps the written order; valueOf throws
                        // IllegalArgumentException for a name that BmxAccessPointCapability does
                        // not have.
                        for(i in 0 until size) {
                            add(BmxAccessPointCapability.valueOf(`in`.readString()!!))
                        }
                    }
                },
            enabled = `in`.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxRemoteLock>(size)
    }
}
