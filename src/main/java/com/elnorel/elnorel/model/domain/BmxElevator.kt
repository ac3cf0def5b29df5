/*
 * An elevator entry shown as an AccessItem. It is built from an access point, taking that point's
 * open duration and name. Its id is "elevator" plus the access point id, and idSuffix strips that
 * prefix back off. It is parcelled by a private creator object that the companion publishes as
 * CREATOR.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import app.bmx.AccessItem
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.hometab.AccessState

@StabilityInferred(parameters = 0)
class BmxElevator(
    private val deviceId: String,
    private val displayName: String,
    @Transient override var accessState: AccessState = AccessState.Idle(),
    val delayAfterUnlock: Int,
    val accessPointName: String
) : BmxDevice(deviceId, displayName), Parcelable, AccessItem {

    override val id: String
        get() = deviceId

    /** The suffix of the ID (the ID without an "elevator" prefix), or empty if there is none. */
    val idSuffix: String
        get() = try {
            // Start at 8 because we need to trim "elevator".
            id.substring(8 /* startIndex */)
        } catch (e: Throwable) {
            ""
        }

    override val name: String
        get() = displayName

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(displayName)
        // The access state is parcelled despite @Transient, because that annotation only affects
        // Java serialization.
        dest.writeParcelable(accessState, flags)
        dest.writeInt(delayAfterUnlock)
        dest.writeString(accessPointName)
    }

    private object ParcelCreator : Parcelable.Creator<BmxElevator> {
        override fun createFromParcel(parcel: Parcel): BmxElevator {
            // readParcelable with a class loader is deprecated from API 33, hence the suppression.
            // The !! means a null state in the parcel throws.
            @Suppress("DEPRECATION")
            return BmxElevator(
                parcel.readString()!!,
                parcel.readString()!!,
                accessState = parcel.readParcelable<AccessState>(BmxElevator::class.java.classLoader)!!,
                delayAfterUnlock = parcel.readInt(),
                accessPointName = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<BmxElevator?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxElevator> = ParcelCreator

        fun fromAccessPoint(bmxAccessPoint: BmxAccessPoint): BmxElevator {
            // For an access point with id "42" this gives "elevator42", and idSuffix then returns
            // "42".
            val elevatorId = "elevator" + bmxAccessPoint.id
            // Every elevator gets the same localized display name; the access point's own name is
            // kept separately in accessPointName.
            val elevatorName = ElnoRelApplication.getAppResources().getString(R.string.elevator)

            // accessState is left at its default, a fresh AccessState.Idle.
            return BmxElevator(
                elevatorId,
                elevatorName,
                delayAfterUnlock = bmxAccessPoint.openDuration,
                accessPointName = bmxAccessPoint.name
            )
        }
    }
}
