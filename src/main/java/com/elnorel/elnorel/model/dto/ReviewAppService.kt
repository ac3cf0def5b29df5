package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json as JsonName

/**
 * Unlike services on the parent DTO, urls is non-nullable and has no default.
 */
@Keep
data class ReviewAppService(
    @field:JsonName(name = "id")
    val id: Int,
    @field:JsonName(name = "name")
    val name: String,
    @field:JsonName(name = "urls")
    val urls: List<String>
)
