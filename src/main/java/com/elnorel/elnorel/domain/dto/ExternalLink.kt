/*
 * Carries a link's optional title and URL plus its ExternalLinkType across Android Parcels,
 * writing and reading the three values in the same fixed order.
 */
package com.elnorel.elnorel.domain.dto

import android.os.Parcel
import android.os.Parcelable

class ExternalLink(val title: String?,
                      val url: String?,
                      var type: ExternalLinkType
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeString(title)
        dest.writeString(url)
        // The enum is stored by constant name, so renaming an ExternalLinkType constant breaks
        // reading of Parcels written earlier.
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<ExternalLink> {
        override fun createFromParcel(parcel: Parcel): ExternalLink {
            // The reads follow the write order; a null or unknown type string throws here.
            return ExternalLink(
                title = parcel.readString(),
                url = parcel.readString(),
                type = ExternalLinkType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ExternalLink?> {
            return arrayOfNulls(size)
        }
    }
}
