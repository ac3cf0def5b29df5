package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * This is a plain class, not a data class, so equality compares references.
 */
class BatteryWarningPopupData(
    @field:NameAlias("state") val state: String?,
    @field:NameAlias("title") val title: String?,
    @field:NameAlias("message") val message: String?
)
