package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json as JsonName

/**
 * One image in four sizes. Each size defaults to null and may be absent.
 */
data class ImageSet(
        @field:JsonName(name = "thumb")
        var thumb: String? = null,

        @field:JsonName(name = "small")
        var small: String? = null,

        @field:JsonName(name = "medium")
        var medium: String? = null,

        @field:JsonName(name = "large")
        var large: String? = null
)
