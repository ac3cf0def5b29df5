/*
 * Maps a JSON object's medium_url field onto one nullable string that defaults to null.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class Images(
        @field:Json(name = "medium_url")
        var mediumUrl: String? = null
)
