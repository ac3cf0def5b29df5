/*
 * Generic envelope that pairs a payload of type T with optional page info. Both fields are
 * nullable, so callers must check each one.
 */
package com.elnorel.elnorel.api.model.review_app

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class ReviewAppRoot<T>(
    @field:Json(name = FIELD_DATA) val data: T?,
    @field:Json(name = FIELD_PAGE_INFO) val pageInfo: ReviewAppPageInfo?,
) {
    companion object {
        const val FIELD_DATA = "data"
        const val FIELD_PAGE_INFO = "page_info"
    }
}
