/*
 * Holds battery status parsed by Gson, with level as a Double and the last change voltage as an
 * Int.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

/**
 * Both dates stay raw strings.
 */
data class BatteryInfoData(
    @field:SerializedName("level") val level: Double?,
    @field:SerializedName("warningState") val warningState: String?,
    @field:SerializedName("infoUpdatedDate") val infoUpdated: String?,
    @field:SerializedName("lastChangeDate") val lastChanged: String?,
    @field:SerializedName("lastChangeVoltage") val latestVoltage: Int?
)
