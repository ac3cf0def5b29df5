/*
 * Holds the next_url pagination link, which may be null.
 */
package com.elnorel.elnorel.api.model.review_app

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class ReviewAppPageInfo(
    @field:Json(name = FIELD_NEXT_URL) val nextUrl: String?,
) {
    companion object {
        const val FIELD_NEXT_URL = "next_url"
    }
}
