/*
 * Holds one error's code, details and optional target, message and data, where the property
 * errorData maps to the JSON key data under both Gson and kotlinx.serialization.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because code and details have no defaults, kotlinx.serialization requires both keys to be
 * present, though either value may be null.
 */
@Serializable
data class Error(
    @SerializedName("code")
    val code: ErrorCode?,
    @SerializedName("details")
    val details: String?,
    @SerializedName("target")
    val target: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    @SerialName("data")
    val errorData: ErrorData? = null,
)
