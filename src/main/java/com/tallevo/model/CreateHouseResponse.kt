package com.tallevo.model

import com.google.gson.annotations.SerializedName

/**
 * Create House Response Model
 * The house that was created for you
 */
data class CreateHouseResponse(
    /**
    Take note: JSON files are case sensitive!
     */
    @field:SerializedName("HouseName")
    var houseName: String,
    @field:SerializedName("HouseID")
    var houseId: String,
    @field:SerializedName("users")
    var users: Map<String, String>
)
