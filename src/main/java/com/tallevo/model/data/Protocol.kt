package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

/**
 * How a removed user is told: the kind of identifier of the [NotificationChannelData].
 */
enum class Protocol {
    @SerializedName("email")
    EMAIL,

    @SerializedName("phone")
    PHONE,
}
