package com.tallevo.wifiProvisioning.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * A data holder for creating the server required wifi bridge information
 * @param bridgeID required bridgeID for pairing action
 * @param bridgeAuthToken auth token for pairing action
 * @param wifiMacAddress wifi MAC address
 * @param bridgeWifiKey wifi key of the bridge, if any
 */
@Parcelize
data class CreateBridgeResponse(
    @SerializedName("bridgeID")
    val bridgeID: String,
    @SerializedName("bridgeAuthToken")
    val bridgeAuthToken: String,
    @SerializedName("wifiMacAddress")
    val wifiMacAddress: String,
    @SerializedName("bridgeWifiKey")
    val bridgeWifiKey: String?
):Parcelable
