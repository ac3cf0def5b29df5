/*
 * Holds a lock connection record read by Gson, mapping the "_id", "LockID" and "macAddress" keys
 * to nullable properties.
 */
package com.tallevo.network.model.bridge

import com.google.gson.annotations.SerializedName

data class BasicLockConnectionInformation(
    @SerializedName("_id")
    val id: String?,
    @SerializedName("LockID")
    val lockId: String?,
    @SerializedName("macAddress")
    val lockMacAddress: String?,
)
