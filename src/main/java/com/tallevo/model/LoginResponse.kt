/*
 * Holds the fields of a login reply that Gson fills from JSON by reflection. The field-targeted
 * SerializedName keys map each JSON key, such as "LastName" and "exp", onto its Kotlin property
 * name.
 */
package com.tallevo.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class with Array properties, equals and hashCode compare email and phone by reference,
 * so two replies with the same contents are not equal. A key missing from the JSON can leave its
 * non-null property null.
 */
data class LoginResponse(
    @field:SerializedName("installId") val installId: String,
    @field:SerializedName("applicationId") val applicationId: String,
    @field:SerializedName("userId") val userId: String,
    @field:SerializedName("vInstallId") val vInstallId: Boolean,
    @field:SerializedName("vPassword") val vPassword: Boolean,
    @field:SerializedName("vEmail") val vEmail: Boolean,
    @field:SerializedName("vPhone") val vPhone: Boolean,
    @field:SerializedName("hasInstallId") val hasInstallId: Boolean,
    @field:SerializedName("hasPassword") val hasPassword: Boolean,
    @field:SerializedName("hasEmail") val hasEmail: Boolean,
    @field:SerializedName("hasPhone") val hasPhone: Boolean,
    @field:SerializedName("isLockedOut") val isLockedOut: Boolean,
    @field:SerializedName("email") val email: Array<String>,
    @field:SerializedName("phone") val phone: Array<String>,
    @field:SerializedName("expiresAt") val expiresAt: String,
    @field:SerializedName("LastName") val lastName: String,
    @field:SerializedName("FirstName") val firstName: String,
    @field:SerializedName("accessToken") val accessToken: String,
    @field:SerializedName("exp") val expTime: String,
)
