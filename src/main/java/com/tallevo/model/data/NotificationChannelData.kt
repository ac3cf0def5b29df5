package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Channel reported by RemoveUserResponse; unlike that response's fields, both values here are
 * non-null.
 */
data class NotificationChannelData(
    @field:NameAlias("type")
    var type: Protocol,
    @field:NameAlias("identifier")
    var identifier: String
)
