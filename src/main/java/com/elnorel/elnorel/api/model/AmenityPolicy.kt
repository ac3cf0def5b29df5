/*
 * Moshi-mapped value holding a policy id, name and url, each defaulting to null.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json

data class AmenityPolicy(
    @Json(name = "id")
    var id: Int? = null,

    @Json(name = "name")
    var name: String? = null,

    @Json(name = "url")
    var url: String? = null
)
