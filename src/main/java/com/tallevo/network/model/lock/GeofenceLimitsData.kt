package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Holds limits only from the ios key. iosLimits may be null.
 */
data class GeofenceLimitsData(
    @field:NameAlias("ios") val iosLimits: GeofenceLimitsEntryData?
)
