package com.tallevo.network.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName as NameAlias

data class Module(
    @NameAlias("status") val status: Status
) {

    enum class Status {
        @NameAlias("enrolled") ENROLLED,
        @NameAlias("unenrolled") UNENROLLED,
        @NameAlias("pending") PENDING,
    }

    fun toJsonObject(): JsonObject {
        // Builds a new Gson instance on every call, with default settings.
        return Gson().toJsonTree(this).asJsonObject
    }

}
