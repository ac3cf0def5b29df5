/*
 * Gson-mapped reply holding three Boolean flags read from JSON keys matched, registered and
 * isOwner.
 */
package com.tallevo.network.model.provisoning

import com.google.gson.annotations.SerializedName

data class AdvertisingLockIdsMatchResponse(
    @SerializedName("matched") val matched: Boolean,
    @SerializedName("registered") val registered: Boolean,
    @SerializedName("isOwner") val isOwner: Boolean
)
