/*
 * Holds lock identity fields and converts them to a Gson JsonObject whose keys come from
 * SerializedName, e.g. serialNumber becomes lockSerialNumber.
 */
package com.tallevo.metrics

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class LockBaseMetrics(
    @SerializedName("lockName") val lockName:String?,
    @SerializedName("lockSerialNumber") val serialNumber: String?,
    @SerializedName("lockId") val lockId: String?,
    @SerializedName("firmwareVersions") val firmwareVersions: Map<String, String>?,
    @SerializedName("lockModel") val lockModel: String?,
    @SerializedName("houseId") val houseID: String?,

){
    /**
     * Under Gson's default settings null properties are omitted, so null fields leave no key.
     */
    fun toJsonObject(): JsonObject {
        return Gson().toJsonTree(this).asJsonObject
    }
}
