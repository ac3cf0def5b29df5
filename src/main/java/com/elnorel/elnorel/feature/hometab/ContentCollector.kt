package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that refreshes the shortcut list whenever the source flow emits.
 */
internal class ContentCollector(
    private val fragment: HomeTabFragment
) : FlowCollector<Any?> {
    /**
     * Ignores the emitted value; any emission triggers a full shortcut refresh.
     */
    override suspend fun emit(value: Any?) {
        refreshShortCutsStatic(fragment)
    }
}
