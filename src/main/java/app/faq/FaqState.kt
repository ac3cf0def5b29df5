package app.faq

import androidx.compose.runtime.Stable

@Stable
data class FaqState(
    val supportQuestions: List<Any> = emptyList(),
    val isLoading: Boolean = false,
)
