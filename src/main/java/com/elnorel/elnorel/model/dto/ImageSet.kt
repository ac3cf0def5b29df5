/*
 * Holds up to four optional image strings keyed by size, which Moshi maps from the JSON fields
 * thumb, small, medium and large.
 */
package com.elnorel.elnorel.model.dto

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
