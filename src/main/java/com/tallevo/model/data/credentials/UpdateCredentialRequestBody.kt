package com.tallevo.model.data.credentials

import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.google.gson.annotations.SerializedName as c_2

data class UpdateCredentialRequestBody(
    @c_2("pin")
    val pin: String?,
    @c_2("slot")
    val slot : String,
    @c_2("type")
    val type: Credential.Type?,
    @c_2("action")
    val action: StateCommandAction?,
    @c_2("state")
    val state: StateCommand,
    @c_2("accessType")
    val accessType: String? = null,
    @c_2("schedule")
    val schedule: String? = null,
    @c_2("accessTimes")
    val accessTimes: String? = null
)
