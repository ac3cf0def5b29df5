/*
 * Carries two optional strings, low and high, nested under a keypad's cypher key.
 */
package com.tallevo.network.model.keypad

import com.google.gson.annotations.SerializedName

data class CypherData(
    @field:SerializedName("low")
    val low: String?,
    @field:SerializedName("high")
    val high: String?,
)
