package com.tallevo.model.data

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Model for parsing the response of removing a user
 */
data class RemoveUserResponse(
    @field:NameAlias("notificationChannel")
    var notificationChannel: NotificationChannelData?,
    @field:NameAlias("transactionIDs")
    var transactionIDs: List<String>?,
    @field:NameAlias("asyncErrors")
    var asyncErrors: AsyncErrors?
)
