/*
 * Holds the state, title and message of a battery warning popup, parsed by Gson.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

class BatteryWarningPopupData(
    @field:SerializedName("state") val state: String?,
    @field:SerializedName("title") val title: String?,
    @field:SerializedName("message") val message: String?
)
