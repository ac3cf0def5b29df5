/*
 * Holds the body of a request that updates a credential, with Gson mapping each property to the
 * JSON key in its SerializedName.
 */
package com.tallevo.model.data.credentials

import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.google.gson.annotations.SerializedName

/**
 * Only slot and state are required; pin, type and action must still be passed but may be null,
 * while the last three default to null.
 */
data class UpdateCredentialRequestBody(
    @SerializedName("pin")
    val pin: String?,
    @SerializedName("slot")
    val slot : String,
    @SerializedName("type")
    val type: Credential.Type?,
    @SerializedName("action")
    val action: StateCommandAction?,
    @SerializedName("state")
    val state: StateCommand,
    @SerializedName("accessType")
    val accessType: String? = null,
    @SerializedName("schedule")
    val schedule: String? = null,
    @SerializedName("accessTimes")
    val accessTimes: String? = null
)
