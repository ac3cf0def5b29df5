/*
 * Sends each tap-to-unlock event from the view model into a TapToUnlockStateCollector.
 */
package com.elnorel.elnorel.feature.hometab

internal class TapToUnlockObserver(
    private val fragment: HomeTabFragment,
) {
    suspend fun observe() = fragment.viewModel.tapToUnlockEventFlow().collect(TapToUnlockStateCollector(fragment))
}
