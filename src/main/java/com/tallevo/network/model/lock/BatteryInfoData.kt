package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Names differ from keys: lastChangeVoltage maps to latestVoltage. Dates stay strings.
 */
data class BatteryInfoData(
    @field:NameAlias("level") val level: Double?,
    @field:NameAlias("warningState") val warningState: String?,
    @field:NameAlias("infoUpdatedDate") val infoUpdated: String?,
    @field:NameAlias("lastChangeDate") val lastChanged: String?,
    @field:NameAlias("lastChangeVoltage") val latestVoltage: Int?
)
