package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias
import com.tallevo.model.data.HouseUserRulesData

/**
 * Alias "rule" fills rules; it shares HouseUserRulesData with lock entries.
 */
data class UserAccessibleWASystemData(
    @field:NameAlias("systemID")
    val systemId: String,

    @field:NameAlias("hubName")
    val hubName: String,

    @field:NameAlias("accessLevel")
    val accessLevel: String,

    @field:NameAlias("rule")
    val rules: HouseUserRulesData
)
