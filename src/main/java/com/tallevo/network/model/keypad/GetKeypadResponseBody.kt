/*
 * Holds a keypad record that Gson fills from JSON, taking each property from the wire key in its
 * SerializedName annotation and nesting a CypherData under cypher.
 */
package com.tallevo.network.model.keypad

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any key may be missing, including _id; batteryLevel is read as a
 * string while batteryRaw is an integer.
 */
data class GetKeypadResponseBody(
    @field:SerializedName("_id")
    val id: String?,
    @field:SerializedName("serialNumber")
    val serialNumber: String?,
    @field:SerializedName("lockID")
    val lockId: String?,
    @field:SerializedName("appBrand")
    val appBrand: String?,
    @field:SerializedName("appID")
    val appId: String?,
    @field:SerializedName("createdAt")
    val created: String?,
    @field:SerializedName("updatedAt")
    val updated: String?,
    @field:SerializedName("cypher")
    val cypher: CypherData?,
    @field:SerializedName("currentFirmwareVersion")
    val firmwareVersion: String?,
    @field:SerializedName("batteryLevel")
    val interpretedBatteryLevel: String?,
    @field:SerializedName("batteryRaw")
    val rawBatteryLevel: Int?,
)
