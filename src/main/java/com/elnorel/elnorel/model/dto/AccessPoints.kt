/*
 * JSON:API resource of type access_points that adds a nullable device_type attribute to Device.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type ="access_points")
data class AccessPoints(@field:Json(name="device_type") var deviceType: String? = null) : Device()
