package com.tallevo.model

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Each alias fixes the JSON key read; FirstName, LastName and exp differ from property names. Data
 * class equality compares the email and phone arrays by reference, not contents.
 */
data class LoginResponse(
    @field:NameAlias("installId") val installId: String,
    @field:NameAlias("applicationId") val applicationId: String,
    @field:NameAlias("userId") val userId: String,
    @field:NameAlias("vInstallId") val vInstallId: Boolean,
    @field:NameAlias("vPassword") val vPassword: Boolean,
    @field:NameAlias("vEmail") val vEmail: Boolean,
    @field:NameAlias("vPhone") val vPhone: Boolean,
    @field:NameAlias("hasInstallId") val hasInstallId: Boolean,
    @field:NameAlias("hasPassword") val hasPassword: Boolean,
    @field:NameAlias("hasEmail") val hasEmail: Boolean,
    @field:NameAlias("hasPhone") val hasPhone: Boolean,
    @field:NameAlias("isLockedOut") val isLockedOut: Boolean,
    @field:NameAlias("email") val email: Array<String>,
    @field:NameAlias("phone") val phone: Array<String>,
    @field:NameAlias("expiresAt") val expiresAt: String,
    @field:NameAlias("LastName") val lastName: String,
    @field:NameAlias("FirstName") val firstName: String,
    @field:NameAlias("accessToken") val accessToken: String,
    @field:NameAlias("exp") val expTime: String,
)
