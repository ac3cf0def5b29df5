/*
 * Makes module types Parcelable by hand: writeToParcel stores the constant's name as a string, and
 * the CREATOR companion turns it back into a constant through valueOf.
 */
package com.tallevo.wifiProvisioning.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Module types of external modules with wifi provisioning needs
 */
enum class SupportedModuleType: Parcelable{
    MODULE_TYPE_NONE,
    MODULE_TYPE_ZWAVE,
    ZigbeeModule,
    BLEModule,
    SupportedModuleUnknown,
    MODULE_TYPE_WIFI,
    MODULE_TYPE_INTEGRATED_WIFI;
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SupportedModuleType> {
        override fun createFromParcel(parcel: Parcel): SupportedModuleType {
            // Throws if the string is null or names no constant, so renaming a constant changes
            // what parcels can be read.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SupportedModuleType?> {
            return arrayOfNulls(size)
        }
    }
}
