/*
 * Gson maps the JSON keys lockID and accessToken onto this pair.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

data class AccessTokenResponse(
    @SerializedName("lockID") var lockId: String,
    @SerializedName("accessToken") var accessToken: String
)
