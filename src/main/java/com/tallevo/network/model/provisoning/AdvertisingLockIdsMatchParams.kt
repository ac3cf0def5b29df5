/*
 * Gson request body: a serial number plus lock IDs, the list keyed LockIDs.
 */
package com.tallevo.network.model.provisoning

import com.google.gson.annotations.SerializedName

data class AdvertisingLockIdsMatchParams(
    @SerializedName("serialNumber") val serialNumber: String,
    @SerializedName("LockIDs") val lockIds: List<String>

)
