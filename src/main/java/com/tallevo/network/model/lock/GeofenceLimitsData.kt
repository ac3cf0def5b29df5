/*
 * Wraps the geofence limits found under the JSON key "ios"; Gson skips any other keys.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

data class GeofenceLimitsData(
    @field:SerializedName("ios") val iosLimits: GeofenceLimitsEntryData?
)
