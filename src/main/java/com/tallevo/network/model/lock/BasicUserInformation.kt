/*
 * Holds a user's details parsed by Gson; the @SerializedName keys mix capitalised and lower-case
 * spellings and must match exactly.
 */
package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName
import com.tallevo.network.model.RemoteImageProperties

/**
 * imageInfo maps string keys to RemoteImageProperties; a missing key leaves its property null.
 */
data class BasicUserInformation(
    @field:SerializedName("UserType") val userType: String?,
    @field:SerializedName("rules") val rules: List<String>?,
    @field:SerializedName("FirstName") val firstName: String?,
    @field:SerializedName("LastName") val lastName: String?,
    @field:SerializedName("identifiers") val identifiers: List<String>?,
    @field:SerializedName("imageInfo") val imageInfo: Map<String, RemoteImageProperties>?
)
