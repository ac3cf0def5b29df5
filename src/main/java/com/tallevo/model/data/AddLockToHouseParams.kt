/*
 * Holds the parameters for adding a lock to a house, mapped by Gson; lockIds may be null, and two
 * keys are capitalized.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class AddLockToHouseParams(
    @SerializedName("houseID") val houseId: String,
    @SerializedName("serialNumber") val serialNumber: String,
    @SerializedName("LockIDs") val lockIds: List<String>?,
    @SerializedName("LockName") val lockName: String
)
