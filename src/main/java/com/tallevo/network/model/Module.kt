/*
 * Wraps a module status that Gson writes as its lowercase serialized name; toJsonObject turns the
 * whole object into a JsonObject with the status under "status".
 */
package com.tallevo.network.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Module(
    @SerializedName("status") val status: Status
) {

    enum class Status {
        @SerializedName("enrolled") ENROLLED,
        @SerializedName("unenrolled") UNENROLLED,
        @SerializedName("pending") PENDING,
    }

    fun toJsonObject(): JsonObject {
        return Gson().toJsonTree(this).asJsonObject
    }

}
