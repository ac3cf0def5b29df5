/*
 * Describes one service of a review app, with JSON keys taken from the companion constants. Unlike
 * the app's own services list, urls is non-null.
 */
package com.elnorel.elnorel.api.model.review_app

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class ReviewAppService(
    @field:Json(name = FIELD_ID) val id: Int,
    @field:Json(name = FIELD_NAME) val name: String,
    @field:Json(name = FIELD_URLS) val urls: List<String>,
) {
    companion object {
        const val FIELD_ID = "id"
        const val FIELD_NAME = "name"
        const val FIELD_URLS = "urls"
    }
}
