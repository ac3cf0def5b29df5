package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * minimumGpsAccuracyRequired reads key minGPSAccuracyRequired. Only the accuracy multiplier is
 * fractional.
 */
data class GeofenceLimitsEntryData(
    @field:NameAlias("debounceInterval") val debounceInterval: Int?,
    @field:NameAlias("gpsAccuracyMultiplier") val gpsAccuracyMultiplier: Float?,
    @field:NameAlias("maximumGeofence") val maximumGeofence: Int?,
    @field:NameAlias("minimumGeofence") val minimumGeofence: Int?,
    @field:NameAlias("minGPSAccuracyRequired") val minimumGpsAccuracyRequired: Int?
)
