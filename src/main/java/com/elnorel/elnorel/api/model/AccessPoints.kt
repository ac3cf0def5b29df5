/*
 * JSON:API access_point resource that adds a nullable device type string to Device.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.Device
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "access_point")
data class AccessPoints(

    @Json(name = "device_type")
    var deviceType: String? = null

) : Device()
