/*
 * A device with an id and a name that can be passed through an Android Parcel. Subclasses that add
 * fields override writeToParcel and provide their own CREATOR.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

open class BmxDevice(open val id: String, open val name: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxDevice> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxDevice> {
        /**
         * Reads id and then name, in the order writeToParcel wrote them; a null string in the
         * parcel makes !! throw NullPointerException.
         */
        override fun createFromParcel(`in`: Parcel) = BmxDevice(
            id = `in`.readString()!!,
            name = `in`.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxDevice>(size)
    }
}
