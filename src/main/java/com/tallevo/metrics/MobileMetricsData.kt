/*
 * Holds device and SDK details and converts them to a Gson JsonObject, with phoneCarrier emitted
 * under the key carrier.
 */
package com.tallevo.metrics

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class MobileMetricsData(
    @SerializedName("sdkVersion") val sdkVersion:String?,
    @SerializedName("deviceModel") val deviceModel: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("carrier") val phoneCarrier: String?,
){
    /**
     * Under Gson's default settings null properties are dropped, so a null osVersion leaves no
     * osVersion key.
     */
    fun toJsonObject(): JsonObject? {
        return Gson().toJsonTree(this).asJsonObject
    }
}
