/*
 * One offline key record. The deserializer collects these in lists keyed by string under
 * OfflineKeys.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

data class OfflineKeyData(
    @SerializedName("UserID") val userId: String?,
    @SerializedName("slot") val slot: Int?,
    @SerializedName("key") val key: String?,
    @SerializedName("created") val created: String?,
    @SerializedName("loaded") val loaded: String?
)
