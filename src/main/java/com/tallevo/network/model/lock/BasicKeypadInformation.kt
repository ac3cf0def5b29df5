/*
 * Holds one keypad record parsed by Gson, each property bound to its JSON key by @SerializedName.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

/**
 * Battery arrives twice: as a text level and as a raw integer.
 */
data class BasicKeypadInformation(
    @field:SerializedName("_id") val id: String?,
    @field:SerializedName("serialNumber") val serialNumber: String?,
    @field:SerializedName("lockID") val lockId: String?,
    @field:SerializedName("currentFirmwareVersion") val firmwareVersion: String?,
    @field:SerializedName("batteryLevel") val interpretedBatteryLevel: String?,
    @field:SerializedName("batteryRaw") val rawBatteryLevel: Int?
)
