/*
 * Holds a Gson-mapped bridge response: ID, auth token, Wi-Fi MAC address and an optional Wi-Fi
 * key. It is Parcelable so it can pass between Android components. writeToParcel and
 * Creator.createFromParcel must keep the same field order, because a Parcel is read back by
 * position.
 */
package com.tallevo.wifiProvisioning.modules

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CreateBridgeResponse(
    @field:SerializedName("bridgeID")
    val bridgeID: String,
    @field:SerializedName("bridgeAuthToken")
    val bridgeAuthToken: String,
    @field:SerializedName("wifiMacAddress")
    val wifiMacAddress: String,
    @field:SerializedName("bridgeWifiKey")
    val bridgeWifiKey: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bridgeID)
        parcel.writeString(bridgeAuthToken)
        parcel.writeString(wifiMacAddress)
        parcel.writeString(bridgeWifiKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CreateBridgeResponse> {
        override fun createFromParcel(parcel: Parcel): CreateBridgeResponse {
            // The !! reads rely on the first three strings having been written non-null, as their
            // types require. The last read may return null for the optional key.
            return CreateBridgeResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CreateBridgeResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateBridgeResponse> = Creator()
    }
}
