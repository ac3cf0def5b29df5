/*
 * Describes a circular area by centre coordinates and a whole-number radius whose unit is given
 * separately, and moves it across a Parcel. The write order in writeToParcel is the read order in
 * CREATOR.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable

data class Geofence(val id: String, val latitude: Double, val longitude: Double, val radius: Int, val radiusUnit: RadiusUnit) : Parcelable {
    enum class RadiusUnit {
        FEET, METERS
    }

    override fun describeContents(): Int = 0

    /**
     * The radius is stored as a bare Int and only means something with radiusUnit, so 100 with
     * FEET and 100 with METERS are different areas.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeDouble(latitude)
            writeDouble(longitude)
            writeInt(radius)
            writeString(radiusUnit.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geofence> = object : Parcelable.Creator<Geofence> {
            // Named arguments are still evaluated top to bottom, which keeps the reads in the
            // written order, and id and radiusUnit use !! because both are non-null.
            override fun createFromParcel(parcel: Parcel): Geofence = Geofence(
                    id = parcel.readString()!!,
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    radius = parcel.readInt(),
                    radiusUnit = RadiusUnit.valueOf(parcel.readString()!!),
            )

            override fun newArray(size: Int): Array<Geofence?> = arrayOfNulls(size)
        }
    }
}
