/*
 * An elevator entry built from an access point, holding a UI access state, an index and the access
 * point's name, and parcelable in its own field order. fromAccessPoint puts "elevator" in front of
 * the access point id, and accessPointId removes that prefix again.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

import app.bmx.AccessItem

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.hometab.AccessState

class BmxElevator(
    override val id: String,
    override var name: String,
    @Transient override var accessState: AccessState = AccessState.Idle(),
    var index: Int,
    var accessPointName: String,
) : BmxDevice(id, name), AccessItem {

    /**
     * This is the 8 characters that fromAccessPoint puts in front of the id. accessPointId drops
     * that many leading characters; an id shorter than 8 makes substring throw, and runCatching
     * turns that into an empty string.
     */
    private val magicSymbols = "elevator".length

    /**
     *
     * Поле может возвращать НЕВАЛИДНЫЕ ID
     *
     * **/
    val accessPointId: String
        get() = runCatching { id.substring(magicSymbols) }.getOrDefault("")

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeParcelable(accessState, flags)
        out.writeInt(index)
        out.writeString(accessPointName)
    }

    companion object {
        /**
         * index takes the access point's openDuration, and the display name comes from a shared
         * string resource rather than from the access point.
         */
        fun fromAccessPoint(bmxAccessPoint: BmxAccessPoint) = BmxElevator(
            id = "elevator" + bmxAccessPoint.id,
            name = ElnoRelApplication.getAppResources().getString(R.string.common_elevator),
            index = bmxAccessPoint.openDuration,
            accessPointName = bmxAccessPoint.name,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<BmxElevator> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxElevator> {
        override fun createFromParcel(`in`: Parcel) = BmxElevator(
            id = `in`.readString()!!,
            name = `in`.readString()!!,
            accessState = `in`.readParcelable(BmxElevator::class.java.classLoader)!!,
            index = `in`.readInt(),
            accessPointName = `in`.readString()!!,
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxElevator>(size)
    }
}
