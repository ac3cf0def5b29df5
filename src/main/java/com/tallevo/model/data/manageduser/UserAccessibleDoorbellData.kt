/*
 * One doorbell a user can access, read by Gson from the doorbellID, doorbellName and accessLevel
 * JSON keys.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName

data class UserAccessibleDoorbellData(
    @field:SerializedName("doorbellID")
    val doorbellId: String,

    @field:SerializedName("doorbellName")
    val doorbellName: String,

    @field:SerializedName("accessLevel")
    val accessLevel: String
)
