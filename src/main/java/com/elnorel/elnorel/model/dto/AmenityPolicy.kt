package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json as JsonName

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class AmenityPolicy (
    @field:JsonName(name = "id") var id: Int? = null,
    @field:JsonName(name = "name") var name: String? = null,
    @field:JsonName(name = "url") var url: String? = null
        )
