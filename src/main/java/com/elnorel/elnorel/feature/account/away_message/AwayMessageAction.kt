package com.elnorel.elnorel.feature.account.away_message

/**
 * What the away message screen sends to [AwayMessageViewModel.onEvent].
 */
sealed interface AwayMessageAction {
    data class TextChanged(val text: String) : AwayMessageAction
    data class SaveClicked(val message: String) : AwayMessageAction
    data object CancelClicked : AwayMessageAction
}
