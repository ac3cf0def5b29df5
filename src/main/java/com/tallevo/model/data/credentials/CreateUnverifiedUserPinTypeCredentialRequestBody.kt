/*
 * Gson-serialized body that names a lock under the key "lockID", plus an optional first name, last
 * name and phone.
 */
package com.tallevo.model.data.credentials

import com.google.gson.annotations.SerializedName

data class CreateUnverifiedUserPinTypeCredentialRequestBody(
  @SerializedName("lockID") val lockId: String,
  @SerializedName("firstName") val firstName: String?,
  @SerializedName("lastName") val lastName: String?,
  @SerializedName("phone") val phone: String?,
)
