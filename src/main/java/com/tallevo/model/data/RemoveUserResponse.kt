package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

/**
 * Model for parsing the response of removing a user
 */
data class RemoveUserResponse(
    @field:SerializedName("notificationChannel")
    var notificationChannel: NotificationChannelData?,
    @field:SerializedName("transactionIDs")
    var transactionIDs: List<String>?,
    @field:SerializedName("asyncErrors")
    var asyncErrors: AsyncErrors?
)
