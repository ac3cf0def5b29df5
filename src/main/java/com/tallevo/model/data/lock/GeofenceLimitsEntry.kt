/*
 * Immutable holder of geofence size bounds, debounce interval and GPS accuracy settings.
 */
package com.tallevo.model.data.lock

data class GeofenceLimitsEntry(
    val debounceInterval: Int,
    val gpsAccuracyMultiplier: Float,
    val maximumGeofence: Int,
    val minimumGeofence: Int,
    val minimumGpsAccuracyRequired: Int
)
