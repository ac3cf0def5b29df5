/*
 * Refreshes the fragment's shortcuts on every emission of the user repository's changes.
 */
package com.elnorel.elnorel.feature.hometab

internal suspend fun observeContent(fragment: HomeTabFragment) {
    fragment.userRepository.changes().collect(ContentCollector(fragment))
}
