package com.tallevo.wifiProvisioning.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as NameAlias

/**
 * A data holder for creating the server required wifi bridge information
 * @param bridgeID required bridgeID for pairing action
 * @param bridgeAuthToken auth token for pairing action
 * @param wifiMacAddress wifi MAC address
 * @param bridgeWifiKey wifi key of the bridge, if any
 */
@Parcelize
data class CreateBridgeResponse(
    @NameAlias("bridgeID")
    val bridgeID: String,
    @NameAlias("bridgeAuthToken")
    val bridgeAuthToken: String,
    @NameAlias("wifiMacAddress")
    val wifiMacAddress: String,
    @NameAlias("bridgeWifiKey")
    val bridgeWifiKey: String?
):Parcelable
