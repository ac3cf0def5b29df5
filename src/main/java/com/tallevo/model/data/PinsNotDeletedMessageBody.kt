/*
 * Carries a title and a message text, which Gson maps to and from the JSON keys "title" and
 * "message".
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class PinsNotDeletedMessageBody(
    @field:SerializedName("title")
    var title: String,
    @field:SerializedName("message")
    var message: String
)
