/*
 * Maps one entry of the lock's invitations array. Gson matches each property by its exact
 * @SerializedName key, so the capitalised Type, DateCreated and Name keys must stay as written.
 * DateCreated is read as a number, while createdAt and updatedAt stay strings.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName

data class InvitationData(
    @SerializedName("invitationID") val invitationId: String?,
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("deviceID") val deviceId: String?,
    @SerializedName("deviceType") val deviceType: String?,
    @SerializedName("rule") val rule: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("DateCreated") val dateCreated: Long?,
    @SerializedName("callingUserID") val callingUserId: String?,
    @SerializedName("Name") val name: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("updatedAt") val updatedAt: String?
)
