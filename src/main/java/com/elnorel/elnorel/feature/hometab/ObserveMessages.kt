package com.elnorel.elnorel.feature.hometab

/**
 * Observes messages from the view model and displays them as snackbars.
 */
internal suspend fun observeMessages(fragment: HomeTabFragment) {
    // Suspends until the flow ends or the calling coroutine is cancelled.
    fragment.viewModel.messages().collect(MessageCollector(fragment))
}
