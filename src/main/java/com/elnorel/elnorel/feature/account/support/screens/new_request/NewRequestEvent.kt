package com.elnorel.elnorel.feature.account.support.screens.new_request

/**
 * What the new support request screen sends to [NewRequestViewModel.onEvent].
 */
sealed interface NewRequestEvent {
    data class DescriptionChanged(val description: String) : NewRequestEvent
    data class Submit(val message: String) : NewRequestEvent
    data object Dismiss : NewRequestEvent
}
