/*
 * Holds battery status read from JSON through Gson field names, and lets Android pass it between
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel are a matched pair that
 * write and read the same seven values in the same order. Any field that is added, removed or
 * reordered must change in both.
 */
package com.tallevo.ble.connection.decorators.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class BatteryInfoResponse(
    @field:SerializedName("uiComponentBattery") val state: BatteryState = BatteryState.UNKNOWN,
    @field:SerializedName("percent") val percent: Int = 0,
    @field:SerializedName("operationsLeft") val operationsLeft: Int = 0,
    @field:SerializedName("daysLeft") val daysLeft: Int = 0,
    @field:SerializedName("infoUpdatedDate") val infoUpdatedDate: DateTime? = null,
    @field:SerializedName("isOwner") val isOwner: Boolean = true,
    @field:SerializedName("showInAppEducationFlow") val showInAppEducationFlow: Boolean? = false
) : Parcelable {
    /**
     * Booleans travel as ints. For example, isOwner false becomes 0, and state LOW is written as
     * the string "LOW".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state.name)
        parcel.writeInt(percent)
        parcel.writeInt(operationsLeft)
        parcel.writeInt(daysLeft)
        parcel.writeSerializable(infoUpdatedDate)
        parcel.writeInt(if (isOwner) 1 else 0)
        // Presence flag first, then the value when present
        if (showInAppEducationFlow == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (showInAppEducationFlow) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BatteryInfoResponse> {
        override fun createFromParcel(parcel: Parcel): BatteryInfoResponse {
            // State is rebuilt from its constant name. A name not in BatteryState makes valueOf
            // throw, and a null string fails at the !! check.
            val state = BatteryState.valueOf(parcel.readString()!!)
            val percent = parcel.readInt()
            val operationsLeft = parcel.readInt()
            val daysLeft = parcel.readInt()
            val infoUpdatedDate = parcel.readSerializable() as DateTime?
            val isOwner = parcel.readInt() != 0
            // A leading 0 yields null without reading another value. Any other flag reads one more
            // int, and a nonzero value means true.
            val showFlow = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt() != 0
            }
            return BatteryInfoResponse(state, percent, operationsLeft, daysLeft, infoUpdatedDate, isOwner, showFlow)
        }

        override fun newArray(size: Int): Array<BatteryInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
