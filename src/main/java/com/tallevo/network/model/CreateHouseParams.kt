/*
 * Carries a house name, which Gson writes under the JSON key HouseName.
 */
package com.tallevo.network.model

import com.google.gson.annotations.SerializedName

data class CreateHouseParams(
    @field:SerializedName("HouseName")
    val houseName: String
)
