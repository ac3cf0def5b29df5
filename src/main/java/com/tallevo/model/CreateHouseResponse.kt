package com.tallevo.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Create House Response Model
 * The house that was created for you
 */
data class CreateHouseResponse(
    /**
    Take note: JSON files are case sensitive!
     */
    @field:c_2("HouseName")
    var houseName: String,
    @field:c_2("HouseID")
    var houseId: String,
    @field:c_2("users")
    var users: Map<String, String>
)
