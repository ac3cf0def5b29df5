/*
 * Holds one review app parsed by Moshi from JSON. The key names come from the companion constants,
 * so the annotations and any other code share one spelling.
 */
package com.elnorel.elnorel.api.model.review_app

import androidx.annotation.Keep

import com.squareup.moshi.Json

/**
 * Only id and name are non-null. The timestamps stay as raw strings, and the services list may be
 * null.
 */
@Keep
data class ReviewAppDto(
    @field:Json(name = FIELD_ID) val id: Int,
    @field:Json(name = FIELD_NAME) val name: String,
    @field:Json(name = FIELD_CREATED_AT) val createdAt: String?,
    @field:Json(name = FIELD_UPDATED_AT) val updatedAt: String?,
    @field:Json(name = FIELD_LAST_DEPLOYED_AT) val lastDeployedAt: String?,
    @field:Json(name = FIELD_SERVICES) val services: List<ReviewAppService>?,
) {
    companion object {
        const val FIELD_ID = "id"
        const val FIELD_NAME = "name"
        const val FIELD_CREATED_AT = "created_at"
        const val FIELD_UPDATED_AT = "updated_at"
        const val FIELD_LAST_DEPLOYED_AT = "last_deployed_at"
        const val FIELD_SERVICES = "services"
    }
}
