/*
 * Holds geofence limits parsed by Gson; all are nullable, so a missing key gives null rather than
 * zero.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

/**
 * The minimum-accuracy key spells GPS in capitals, unlike the property name.
 */
data class GeofenceLimitsEntryData(
    @field:SerializedName("debounceInterval") val debounceInterval: Int?,
    @field:SerializedName("gpsAccuracyMultiplier") val gpsAccuracyMultiplier: Float?,
    @field:SerializedName("maximumGeofence") val maximumGeofence: Int?,
    @field:SerializedName("minimumGeofence") val minimumGeofence: Int?,
    @field:SerializedName("minGPSAccuracyRequired") val minimumGpsAccuracyRequired: Int?
)
