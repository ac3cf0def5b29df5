/*
 * Pairs a nullable country with a nullable subdivision, using their wire names.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class CountryDto(
    @field:Json(name = "country") val country: String?,
    @field:Json(name = "subdivision") val subdivision: String?
)
