package com.elnorel.elnorel.model.dto

import jk.b_2

enum class MessageType(
    val value: String
) {

    /**
     * Each b_2 name repeats the constant's value string. Keep both in step when adding a type.
     */
    @b_2(
        name = "text"
    )
    TEXT("text"),
    @b_2(
        name = "voice"
    )
    VOICE("voice");

}
