package com.tallevo.network.model

import com.google.gson.annotations.SerializedName as NameAlias

data class CreateHouseParams(
    @field:NameAlias("HouseName")
    val houseName: String
)
