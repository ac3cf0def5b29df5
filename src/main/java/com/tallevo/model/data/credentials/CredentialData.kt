package com.tallevo.model.data.credentials

import com.tallevo.model.credentials.Credential
import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable. createdAt, updatedAt and loadedDate have no default, so callers must
 * pass them, even as null.
 */
data class CredentialData(
  @c_2("_id") val id: String? = null,
  @c_2("pin") val pin: String? = null,
  @c_2("slot") val slot: Int? = null,
  @c_2("type") val type: Credential.Type? = null,
  @c_2("lockID") val lockId: String? = null,
  @c_2(value = "userID", alternate = ["id"]) val userId: String? = null,
  @c_2("callingUserID") val callingUserId: String? = null,
  @c_2("createdAt") val createdAt: DateTime?,
  @c_2("updatedAt") val updatedAt: DateTime?,
  @c_2("loadedDate") val loadedDate: DateTime?,
  @c_2("firstName") val firstName: String? = null,
  @c_2("lastName") val lastName: String? = null,
  @c_2("state") val state: Credential.State? = null,
  @c_2("accessType") val accessType: String? = null,
  @c_2("accessTimes") val accessTimes: String? = null,
  @c_2("accessRecurrence") val accessRecurrence: String? = null,
  @c_2("unverified") val unverified: Boolean? = null,
  @c_2("hasRFID2FACode") val hasRFID2FACode: Boolean? = null,
)
