package com.elnorel.elnorel.feature.account.support.screens.faq

import androidx.annotation.StringRes

/**
 * One-off effects of [FaqViewModel.events] that the FAQ screen shows, such as a failed load.
 */
sealed interface FaqUiEvent {
    data class ShowError(@StringRes val messageRes: Int) : FaqUiEvent
}
