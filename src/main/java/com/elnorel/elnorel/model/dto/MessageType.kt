package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class MessageType(
    val value: String
) {

    /**
     * Each Json name repeats the constant's value string. Keep both in step when adding a type.
     */
    @Json(
        name = "text"
    )
    TEXT("text"),
    @Json(
        name = "voice"
    )
    VOICE("voice");

}
