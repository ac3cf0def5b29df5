/*
 * Gson-mapped bridge status holding the current state and the updated, last-online and
 * last-offline values, all as nullable strings.
 */
package com.tallevo.network.model.bridge

import com.google.gson.annotations.SerializedName

data class BridgeStatus(
    @SerializedName("current")
    val currentState: String?,
    @SerializedName("updated")
    val updatedAt: String?,
    @SerializedName("lastOnline")
    val lastOnlineAt: String?,
    @SerializedName("lastOffline")
    val lastOfflineAt: String?
)
