package com.tallevo.model.data.manageduser

import app.serialization.NameAlias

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
