package com.tallevo.network.model

import app.serialization.NameAlias

data class CreateHouseParams(
    @field:NameAlias("HouseName")
    val houseName: String
)
