package com.tallevo.model.data.credentials

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only lockId is non-null; name and phone may be null.
 */
data class CreateUnverifiedUserPinTypeCredentialRequestBody(
  @c_2("lockID") val lockId: String,
  @c_2("firstName") val firstName: String?,
  @c_2("lastName") val lastName: String?,
  @c_2("phone") val phone: String?,
)
