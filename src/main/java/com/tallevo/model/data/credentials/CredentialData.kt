/*
 * Holds one credential record that Gson maps from JSON, with every field nullable.
 */
package com.tallevo.model.data.credentials

import com.tallevo.model.credentials.Credential
import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

/**
 * userId is filled from the JSON key "userID", or from "id" when that alternate name appears,
 * while "_id" goes to id. createdAt, updatedAt and loadedDate are Joda DateTime values with no
 * defaults, so code that builds this class directly must pass all three.
 */
data class CredentialData(
  @SerializedName("_id") val id: String? = null,
  @SerializedName("pin") val pin: String? = null,
  @SerializedName("slot") val slot: Int? = null,
  @SerializedName("type") val type: Credential.Type? = null,
  @SerializedName("lockID") val lockId: String? = null,
  @SerializedName(value = "userID", alternate = ["id"]) val userId: String? = null,
  @SerializedName("callingUserID") val callingUserId: String? = null,
  @SerializedName("createdAt") val createdAt: DateTime?,
  @SerializedName("updatedAt") val updatedAt: DateTime?,
  @SerializedName("loadedDate") val loadedDate: DateTime?,
  @SerializedName("firstName") val firstName: String? = null,
  @SerializedName("lastName") val lastName: String? = null,
  @SerializedName("state") val state: Credential.State? = null,
  @SerializedName("accessType") val accessType: String? = null,
  @SerializedName("accessTimes") val accessTimes: String? = null,
  @SerializedName("accessRecurrence") val accessRecurrence: String? = null,
  @SerializedName("unverified") val unverified: Boolean? = null,
  @SerializedName("hasRFID2FACode") val hasRFID2FACode: Boolean? = null,
)
