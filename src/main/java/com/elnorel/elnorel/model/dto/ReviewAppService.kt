/*
 * One service of a review app, with a numeric id, a name and a required list of URL strings.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ReviewAppService(
    @field:Json(name = "id")
    val id: Int,
    @field:Json(name = "name")
    val name: String,
    @field:Json(name = "urls")
    val urls: List<String>
)
