package com.elnorel.elnorel.feature.account.support.screens.faq

import support.SupportQuestion

/**
 * What the FAQ screen sends to [FaqViewModel.onEvent].
 */
sealed interface FaqEvent {
    data class QuestionExpanded(val question: SupportQuestion) : FaqEvent
}
