/*
 * Describes a user's access to one lock, as read by Gson: its ID and name, schedule rules, access
 * level, and one string for each credential kind, such as entry code, contactless key, fingerprint
 * and face.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName
import com.tallevo.model.data.HouseUserRulesData

/**
 * Some property names differ from their JSON keys: rule feeds rules and contactlessKey feeds
 * rfidAccess, and only uiWarning is nullable.
 */
data class UserAccessibleLockData(
    @field:SerializedName("lockID")
    val lockId: String,

    @field:SerializedName("lockName")
    val lockName: String,

    @field:SerializedName("rule")
    val rules: HouseUserRulesData,

    @field:SerializedName("accessLevel")
    val accessLevel: String,

    @field:SerializedName("entryCode")
    val entryCode: String,

    @field:SerializedName("contactlessKey")
    val rfidAccess: String,

    @field:SerializedName("fingerprintAccess")
    val fingerprintAccess: String,

    @field:SerializedName("face")
    val face: String,

    @field:SerializedName("associatedPinToFinger")
    val associatedPinToFinger: String,

    @field:SerializedName("uiWarning")
    val uiWarning: String?
)
