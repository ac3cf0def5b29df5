package com.tallevo.network.model.keypad

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Both halves are nullable, so either one may arrive without the other.
 */
data class CypherData(
    @field:NameAlias("low")
    val low: String?,
    @field:NameAlias("high")
    val high: String?,
)
