package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * All three fields are non-nullable; keyFobId's alias keeps the capital ID.
 */
data class UserAccessibleAlarmCredentials(
    @field:NameAlias("type")
    val type: String,

    @field:NameAlias("pincode")
    val pincode: String,

    @field:NameAlias("keyFobID")
    val keyFobId: String
)
