/*
 * Groups four size variants of one image, from thumb to large, each staying null when the JSON
 * lacks it.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json

data class ImageSet(
    @field:Json(name = "thumb")
    var thumb: String? = null,

    @field:Json(name = "small")
    var small: String? = null,

    @field:Json(name = "medium")
    var medium: String? = null,

    @field:Json(name = "large")
    var large: String? = null
)
