/*
 * Holds a support question with a localized title and body; Keep stops code shrinkers from
 * removing or renaming it.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep

@Keep
data class SupportQuestionDto(
    val id: String?,
    val title: LocalizedStringDto,
    val body: LocalizedStringDto,
    val analytics: String?,
)
