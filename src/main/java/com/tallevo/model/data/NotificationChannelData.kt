/*
 * Gson maps the JSON keys "type" and "identifier" onto a Protocol value and its identifier string;
 * RemoveUserResponse nests it as notificationChannel.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class NotificationChannelData(
    @field:SerializedName("type")
    var type: Protocol,
    @field:SerializedName("identifier")
    var identifier: String
)
