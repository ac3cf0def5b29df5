package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json as JsonName

/**
 * Timestamps stay as raw strings and are never parsed here; services may be null, unlike empty.
 */
@Keep
data class ReviewAppDto(
    @field:JsonName(name = "id")
    val id: Int,
    @field:JsonName(name = "name")
    val name: String,
    @field:JsonName(name = "created_at")
    val createdAt: String?,
    @field:JsonName(name = "updated_at")
    val updatedAt: String?,
    @field:JsonName(name = "last_deployed_at")
    val lastDeployedAt: String?,
    @field:JsonName(name = "services")
    val services: List<ReviewAppService>?
)
