package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * All fields non-nullable; alias "doorbellID" differs in casing from doorbellId.
 */
data class UserAccessibleDoorbellData(
    @field:NameAlias("doorbellID")
    val doorbellId: String,

    @field:NameAlias("doorbellName")
    val doorbellName: String,

    @field:NameAlias("accessLevel")
    val accessLevel: String
)
