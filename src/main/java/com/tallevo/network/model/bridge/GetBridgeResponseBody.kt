package com.tallevo.network.model.bridge

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Only id is non-null, so every other field may be absent. NameAlias keys are the wire names, so
 * Kotlin properties like manufacturerId and supportsHyperBridge can be renamed freely.
 */
data class GetBridgeResponseBody(
    @field:NameAlias("_id")
    val id: String,
    @field:NameAlias("mfgBridgeID")
    val manufacturerId: String?,
    @field:NameAlias("deviceModel")
    val deviceModel: String?,
    @field:NameAlias("operative")
    val operative: Boolean?,
    @field:NameAlias("firmwareVersion")
    val firmwareVersion: String?,
    @field:NameAlias("hyperBridge")
    val supportsHyperBridge: Boolean?,
    @field:NameAlias("locks")
    val locks: List<BasicLockConnectionInformation>?,
    @field:NameAlias("status")
    val status: BridgeStatus?,
    @field:NameAlias("appID")
    val appId: String?,
    @field:NameAlias("wifiMacAddress")
    val wifiMacAddress: String?,
    @field:NameAlias("bridgeAuthToken")
    val bridgeAuthenticationToken: String?,
    @field:NameAlias("createdAt")
    val createdAt: String?,
    @field:NameAlias("updatedAt")
    val updatedAt: String?,
)
