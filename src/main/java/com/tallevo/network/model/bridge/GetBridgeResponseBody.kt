package com.tallevo.network.model.bridge

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null, so every other field may be absent. SerializedName keys are the wire names, so
 * Kotlin properties like manufacturerId and supportsHyperBridge can be renamed freely.
 */
data class GetBridgeResponseBody(
    @field:SerializedName("_id")
    val id: String,
    @field:SerializedName("mfgBridgeID")
    val manufacturerId: String?,
    @field:SerializedName("deviceModel")
    val deviceModel: String?,
    @field:SerializedName("operative")
    val operative: Boolean?,
    @field:SerializedName("firmwareVersion")
    val firmwareVersion: String?,
    @field:SerializedName("hyperBridge")
    val supportsHyperBridge: Boolean?,
    @field:SerializedName("locks")
    val locks: List<BasicLockConnectionInformation>?,
    @field:SerializedName("status")
    val status: BridgeStatus?,
    @field:SerializedName("appID")
    val appId: String?,
    @field:SerializedName("wifiMacAddress")
    val wifiMacAddress: String?,
    @field:SerializedName("bridgeAuthToken")
    val bridgeAuthenticationToken: String?,
    @field:SerializedName("createdAt")
    val createdAt: String?,
    @field:SerializedName("updatedAt")
    val updatedAt: String?,
)
