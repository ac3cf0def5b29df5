/*
 * Holds one text in several languages, where English is required and the others may be null.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep

@Keep
data class LocalizedStringDto(
    val en: String,
    val es: String?,
    val de: String?,
    val fr: String?
)
