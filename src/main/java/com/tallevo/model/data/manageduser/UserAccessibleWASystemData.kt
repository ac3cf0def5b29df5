/*
 * One waSystems entry a user can access, read by Gson with its system ID, hub name, access level
 * and rules.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName
import com.tallevo.model.data.HouseUserRulesData

/**
 * The JSON key rule feeds the property rules.
 */
data class UserAccessibleWASystemData(
    @field:SerializedName("systemID")
    val systemId: String,

    @field:SerializedName("hubName")
    val hubName: String,

    @field:SerializedName("accessLevel")
    val accessLevel: String,

    @field:SerializedName("rule")
    val rules: HouseUserRulesData
)
