/*
 * A named link to a policy PDF that can be passed through a Parcel.
 */
package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable

data class BmxPolicyPdf(val name: String, val url: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BmxPolicyPdf> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<BmxPolicyPdf> {
        /**
         * The positional arguments depend on name being written before url; each !! throws if the
         * parcel holds null.
         */
        override fun createFromParcel(`in`: Parcel) = BmxPolicyPdf(
            `in`.readString()!!,
            `in`.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<BmxPolicyPdf>(size)
    }
}
