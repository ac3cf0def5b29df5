/*
 * Holds a device's client details as a JSON:API "user_device_googles" resource. Every field is
 * nullable, and a no-argument construction gives empty strings, an empty list and false.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "user_device_googles")
data class DeviceData(
    @field:Json(name = "client_version")
    val clientVersion: String? = "",
    @field:Json(name = "description")
    val description: String? = "",
    @field:Json(name = "development")
    val development: Boolean? = false,
    @field:Json(name = "locales")
    val locales: List<String>? = emptyList(),
    @field:Json(name = "token")
    val token: String? = ""
) : APIResource()
