/*
 * Holds the pin string and integer slot that Gson reads from a response.
 */
package com.tallevo.network.model.credential

import com.google.gson.annotations.SerializedName

data class GetOrGenerateCredentialAndSlotForUserResponse(
    @field:SerializedName("pin")
    val pin: String,
    @field:SerializedName("slot")
    val slot: Int,
)
