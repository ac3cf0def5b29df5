/*
 * Pairs a policy document's display name with its URL and parcels both as strings, name first.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

data class BmxPolicyPdf(val name: String, val url: String) : Parcelable {

    /**
     * Both fields are non-null when written, so these !! reads hold as long as the read order
     * matches writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxPolicyPdf> {
            override fun createFromParcel(parcel: Parcel) = BmxPolicyPdf(parcel)
            override fun newArray(size: Int): Array<BmxPolicyPdf?> = arrayOfNulls(size)
        }
    }
}
