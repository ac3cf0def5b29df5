package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Battery arrives twice: as text and as a raw integer. Any field may be null.
 */
data class BasicKeypadInformation(
    @field:NameAlias("_id") val id: String?,
    @field:NameAlias("serialNumber") val serialNumber: String?,
    @field:NameAlias("lockID") val lockId: String?,
    @field:NameAlias("currentFirmwareVersion") val firmwareVersion: String?,
    @field:NameAlias("batteryLevel") val interpretedBatteryLevel: String?,
    @field:NameAlias("batteryRaw") val rawBatteryLevel: Int?
)
