/*
 * JSON:API resource of type access_point whose attributes are a string map.
 */
package com.elnorel.elnorel.api

import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "access_point")
data class APDevice(val data : HashMap<String, String>) : APIResource()
