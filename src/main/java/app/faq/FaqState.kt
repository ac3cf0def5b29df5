/*
 * Immutable UI state for the FAQ screen, which by default has no questions and is not loading.
 */
package app.faq

import androidx.compose.runtime.Stable
import support.SupportQuestion

@Stable
data class FaqState(
    val supportQuestions: List<SupportQuestion> = emptyList(),
    val isLoading: Boolean = false,
)
