package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName as NameAlias
import com.tallevo.model.data.HouseUserRulesData

/**
 * Two aliases differ from property names: "rule" fills rules and "contactlessKey" fills
 * rfidAccess. Only uiWarning is nullable. Access fields are typed as strings.
 */
data class UserAccessibleLockData(
    @field:NameAlias("lockID")
    val lockId: String,

    @field:NameAlias("lockName")
    val lockName: String,

    @field:NameAlias("rule")
    val rules: HouseUserRulesData,

    @field:NameAlias("accessLevel")
    val accessLevel: String,

    @field:NameAlias("entryCode")
    val entryCode: String,

    @field:NameAlias("contactlessKey")
    val rfidAccess: String,

    @field:NameAlias("fingerprintAccess")
    val fingerprintAccess: String,

    @field:NameAlias("face")
    val face: String,

    @field:NameAlias("associatedPinToFinger")
    val associatedPinToFinger: String,

    @field:NameAlias("uiWarning")
    val uiWarning: String?
)
