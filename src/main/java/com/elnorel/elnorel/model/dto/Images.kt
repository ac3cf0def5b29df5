package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json as JsonName

/**
 * Only the medium-size URL is mapped, from the JSON key medium_url.
 */
data class Images(
        @field:JsonName(name = "medium_url")
        var mediumUrl: String? = null
)
