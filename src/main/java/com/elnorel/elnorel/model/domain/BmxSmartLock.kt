/*
 * Models a smart lock as a data class that can travel through an Android Parcel and act as an
 * AccessItem. writeToParcel writes the fields in a fixed order. Nullable values get a 0/1 presence
 * flag, and booleans are written as ints. CREATOR reads the fields back in exactly that order, so
 * any added or reordered field must change both sides together. The Bluetooth session is never
 * written, so a lock rebuilt from a Parcel has a null session.
 */
package com.elnorel.elnorel.model.domain

import app.bmx.AccessItem
import app.bmx.SmartLockDetails
import android.os.Parcel
import android.os.Parcelable
import yale.ble.BluetoothResult
import com.elnorel.elnorel.feature.hometab.AccessState

data class BmxSmartLock(
    override val id: String,
    override val name: String,
    val brand: DeviceBrand,
    val batteryLevel: Int?,
    val atUnitDoors: Boolean = false,
    val inSync: Boolean,
    val online: Boolean,
    val wifiEnabled: Boolean,
    val inSyncAt: String,
    val outOfSyncAt: String,
    val accessLogSyncedAt: String,
    val legacyDeviceId: Int?,
    var capabilities: Set<BmxAccessPointCapability>? = emptySet(),
    val details: SmartLockDetails? = null,
    @Transient
    override var accessState: AccessState = AccessState.Idle()
) : BmxDevice(
    id = id,
    name = name
), Parcelable, AccessItem {

    /**
     * Declared in the class body, so it is kept only in memory and is left out of the data-class
     * equals, hashCode and copy.
     */
    var session: BluetoothResult? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        brand.writeToParcel(dest, flags)
        // A null value writes flag 0 alone, while a value writes flag 1 and then the value; for
        // example, 80 writes 1 then 80.
        batteryLevel.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        dest.writeInt(if (atUnitDoors) 1 else 0)
        dest.writeInt(if (inSync) 1 else 0)
        dest.writeInt(if (online) 1 else 0)
        dest.writeInt(if (wifiEnabled) 1 else 0)
        dest.writeString(inSyncAt)
        dest.writeString(outOfSyncAt)
        dest.writeString(accessLogSyncedAt)
        legacyDeviceId.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        // Capabilities are written as a presence flag, a count, then each enum name; for example,
        // two capabilities write 1, 2, name, name.
        capabilities.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { cap ->
                    dest.writeString(cap.name)
                }
            }
        }

        dest.writeValue(details)
        // accessState is written here even though it is marked @Transient, and the reader requires
        // it to be non-null.
        dest.writeParcelable(accessState, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxSmartLock> = object : Parcelable.Creator<BmxSmartLock> {
            // Each read consumes the next value in writeToParcel order; the readString()!! calls
            // throw if a string comes back null.
            override fun createFromParcel(parcel: Parcel): BmxSmartLock {
                return BmxSmartLock(
                    id = parcel.readString()!!,
                    name = parcel.readString()!!,
                    brand = DeviceBrand.CREATOR.createFromParcel(parcel),
                    batteryLevel =
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                    atUnitDoors = parcel.readInt() != 0,
                    inSync = parcel.readInt() != 0,
                    online = parcel.readInt() != 0,
                    wifiEnabled = parcel.readInt() != 0,
                    inSyncAt = parcel.readString()!!,
                    outOfSyncAt = parcel.readString()!!,
                    accessLogSyncedAt = parcel.readString()!!,
                    legacyDeviceId =
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                    capabilities =
                        if (parcel.readInt() == 0) null else {
                            val size = parcel.readInt()
                            // LinkedHashSet keeps the written order, and valueOf throws
                            // IllegalArgumentException for an enum name that no longer exists.
                            val items = LinkedHashSet<BmxAccessPointCapability>(size)
                            repeat(size) {
                                items.add(BmxAccessPointCapability.valueOf(parcel.readString()!!))
                            }
                            items
                        },
                    details = parcel.readValue(BmxSmartLock::class.java.classLoader) as SmartLockDetails?,
                    accessState = parcel.readParcelable<AccessState>(BmxSmartLock::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<BmxSmartLock?> {
                return arrayOfNulls(size)
            }
        }
    }
}
