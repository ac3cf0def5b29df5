package com.tallevo.wifiProvisioning.modules

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c

data class CreateBridgeResponse(
    @field:c("bridgeID")
    val bridgeID: String,
    @field:c("bridgeAuthToken")
    val bridgeAuthToken: String,
    @field:c("wifiMacAddress")
    val wifiMacAddress: String,
    @field:c("bridgeWifiKey")
    val bridgeWifiKey: String?
) : Parcelable {

    /**
     * Field order must match the read order in Creator.createFromParcel; reordering either side
     * shifts every value into the wrong property.
     */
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
            // The first three strings are asserted non-null, so a null there throws; only
            // bridgeWifiKey may come back null.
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
