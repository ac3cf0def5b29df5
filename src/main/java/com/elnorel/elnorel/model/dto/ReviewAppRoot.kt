package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json as JsonName

/**
 * Generic envelope: data holds the payload of type T; pageInfo may be null.
 */
@Keep
data class ReviewAppRoot<T>(
    @field:JsonName(name = "data")
    val data: T,
    @field:JsonName(name = "page_info")
    val pageInfo: ReviewAppPageInfo?
)
