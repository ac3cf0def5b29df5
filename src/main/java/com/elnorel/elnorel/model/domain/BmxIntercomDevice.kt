/*
 * An intercom device with an optional serial number, parcelled as three strings in the order id,
 * name, serial.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class BmxIntercomDevice(
    override val id: String,
    override val name: String,
    val serialNumber: String?
) : BmxDevice(id, name), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(name)
            writeString(serialNumber)
        }
    }

    companion object CREATOR : Parcelable.Creator<BmxIntercomDevice> {
        override fun createFromParcel(parcel: Parcel): BmxIntercomDevice {
            return with(parcel) {
                // The positional arguments follow that write order. Only the serial is read
                // without !!, so only it may be null.
                BmxIntercomDevice(
                    readString()!!,
                    readString()!!,
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<BmxIntercomDevice?> {
            return arrayOfNulls(size)
        }
    }
}
