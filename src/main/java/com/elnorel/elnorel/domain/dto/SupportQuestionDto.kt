/*
 * Holds a support question's localized title and body, with optional id and analytics values.
 */
package com.elnorel.elnorel.domain.dto

import androidx.annotation.Keep

@Keep
data class SupportQuestionDto(
    val id: String?,
    val title: LocalizedStringDto,
    val body: LocalizedStringDto,
    val analytics: String?
)
