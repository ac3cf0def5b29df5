package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * How a removed user is told: the kind of identifier of the [NotificationChannelData].
 */
enum class Protocol {
    @NameAlias("email")
    EMAIL,

    @NameAlias("phone")
    PHONE,
}
