/*
 * Describes one review app parsed from JSON: a required id and name, optional timestamps kept as
 * unparsed strings, and an optional list of services, with @Keep guarding it from shrinking.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ReviewAppDto(
    @field:Json(name = "id")
    val id: Int,
    @field:Json(name = "name")
    val name: String,
    @field:Json(name = "created_at")
    val createdAt: String?,
    @field:Json(name = "updated_at")
    val updatedAt: String?,
    @field:Json(name = "last_deployed_at")
    val lastDeployedAt: String?,
    @field:Json(name = "services")
    val services: List<ReviewAppService>?
)
