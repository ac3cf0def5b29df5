/*
 * Moshi data class for an amenity policy with a nullable id, name and url.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class AmenityPolicy (
    @field:Json(name = "id") var id: Int? = null,
    @field:Json(name = "name") var name: String? = null,
    @field:Json(name = "url") var url: String? = null
        )
