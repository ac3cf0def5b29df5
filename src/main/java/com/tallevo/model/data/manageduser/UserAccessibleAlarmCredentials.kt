/*
 * One alarm credential entry read by Gson, holding a type string together with a pincode and a key
 * fob ID.
 */
package com.tallevo.model.data.manageduser

import com.google.gson.annotations.SerializedName

data class UserAccessibleAlarmCredentials(
    @field:SerializedName("type")
    val type: String,

    @field:SerializedName("pincode")
    val pincode: String,

    @field:SerializedName("keyFobID")
    val keyFobId: String
)
