package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import jk.b_2

/**
 * Both fields are nullable but have no default, so both must be passed.
 */
@Keep
data class CountryDto(
    @field:b_2(name = "country") val country: String?,
    @field:b_2(name = "subdivision") val subdivision: String?
)
