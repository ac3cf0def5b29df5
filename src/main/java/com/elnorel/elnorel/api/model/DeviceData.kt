/*
 * Describes a device registration in the JSON:API type "user_device_googles". Every field is
 * nullable, but the Kotlin defaults are empty strings, an empty list or false.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "user_device_googles")
data class DeviceData constructor(
    @field:Json(name = "client_version") val clientVersion: String? = "",
    @field:Json(name = "description") val description: String? = "",
    @field:Json(name = "development") val development: Boolean? = false,
    @field:Json(name = "locales") val locales: List<String>? = emptyList(),
    @field:Json(name = "token") val token: String? = ""
) : APIResource()
