package com.tallevo.network.model.keypad

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Unlike the bridge body, even id is nullable here. The battery comes in two forms:
 * interpretedBatteryLevel is a String from batteryLevel, and rawBatteryLevel is an Int from
 * batteryRaw.
 */
data class GetKeypadResponseBody(
    @field:NameAlias("_id")
    val id: String?,
    @field:NameAlias("serialNumber")
    val serialNumber: String?,
    @field:NameAlias("lockID")
    val lockId: String?,
    @field:NameAlias("appBrand")
    val appBrand: String?,
    @field:NameAlias("appID")
    val appId: String?,
    @field:NameAlias("createdAt")
    val created: String?,
    @field:NameAlias("updatedAt")
    val updated: String?,
    @field:NameAlias("cypher")
    val cypher: CypherData?,
    @field:NameAlias("currentFirmwareVersion")
    val firmwareVersion: String?,
    @field:NameAlias("batteryLevel")
    val interpretedBatteryLevel: String?,
    @field:NameAlias("batteryRaw")
    val rawBatteryLevel: Int?,
)
