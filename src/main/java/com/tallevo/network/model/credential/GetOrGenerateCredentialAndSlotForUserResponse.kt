package com.tallevo.network.model.credential

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Both fields are required. The pin is kept as a String, so leading zeros survive.
 */
data class GetOrGenerateCredentialAndSlotForUserResponse(
    @field:NameAlias("pin")
    val pin: String,
    @field:NameAlias("slot")
    val slot: Int,
)
