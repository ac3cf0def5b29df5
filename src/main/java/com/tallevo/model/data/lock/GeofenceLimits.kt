package com.tallevo.model.data.lock

/**
 * A lock's geofence limits; the server sends them for iOS devices only.
 */
data class GeofenceLimits(
    val iosLimits: GeofenceLimitsEntry?
)
