/*
 * Enum of module kinds. It is made Parcelable by writing each constant's name and reading it back
 * through valueOf.
 */
package com.tallevo.wifiProvisioning.modules

import android.os.Parcel
import android.os.Parcelable

enum class SupportedModuleType : Parcelable {
    MatrixReloaded,
    NoModule,
    ZWaveModule,
    ZigbeeModule,
    BLEModule,
    SupportedModuleUnknown;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    class Creator : Parcelable.Creator<SupportedModuleType> {
        override fun createFromParcel(parcel: Parcel): SupportedModuleType {
            // valueOf throws if the string matches no constant, so renaming a constant breaks
            // parcels written under the old name.
            return SupportedModuleType.valueOf(parcel.readString()!!);
        }

        override fun newArray(size: Int): Array<SupportedModuleType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedModuleType> = Creator()
    }
}
