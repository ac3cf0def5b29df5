/*
 * Carries the URL of the next page, which may be absent.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ReviewAppPageInfo (
    @field:Json(name = "next_url")
    val nextUrl: String?
)
