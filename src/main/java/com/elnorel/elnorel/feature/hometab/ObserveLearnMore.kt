package com.elnorel.elnorel.feature.hometab

import bottomsheet.LearnMoreEvents

/**
 * Observes learn-more emissions and passes them to the fragment.
 */
internal suspend fun observeLearnMore(fragment: HomeTabFragment) {
    // Suspends until the event flow ends or the caller is cancelled.
    LearnMoreEvents.events().collect(LearnMoreCollector(fragment))
}
