package com.tallevo.network.model.lock

import com.google.gson.annotations.SerializedName as NameAlias
import com.tallevo.network.model.RemoteImageProperties

/**
 * Wire keys follow the aliases, including the capitalized UserType, FirstName and LastName. Every
 * field may be null.
 */
data class BasicUserInformation(
    @field:NameAlias("UserType") val userType: String?,
    @field:NameAlias("rules") val rules: List<String>?,
    @field:NameAlias("FirstName") val firstName: String?,
    @field:NameAlias("LastName") val lastName: String?,
    @field:NameAlias("identifiers") val identifiers: List<String>?,
    @field:NameAlias("imageInfo") val imageInfo: Map<String, RemoteImageProperties>?
)
