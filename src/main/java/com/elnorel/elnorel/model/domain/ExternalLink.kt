/*
 * Carries a link target, two optional ids and a link type, across a Parcel. writeToParcel and
 * CREATOR must agree on field order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

class ExternalLink(
        val unitId: String?,
        val reservationId: String?,
        var type: ExternalLinkType
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order here is unitId, reservationId, then the type's name, and createFromParcel reads in
     * that same order. Null ids pass through, but type is rebuilt with valueOf, so an unknown name
     * throws.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(unitId)
            writeString(reservationId)
            writeString(type.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExternalLink> = object : Parcelable.Creator<ExternalLink> {
            override fun createFromParcel(parcel: Parcel): ExternalLink = ExternalLink(
                    unitId = parcel.readString(),
                    reservationId = parcel.readString(),
                    type = ExternalLinkType.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<ExternalLink?> = arrayOfNulls(size)
        }
    }
}
