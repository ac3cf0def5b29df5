/*
 * Generic JSON envelope pairing a payload of any type with optional paging details.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ReviewAppRoot<T>(
    @field:Json(name = "data")
    val data: T,
    @field:Json(name = "page_info")
    val pageInfo: ReviewAppPageInfo?
)
