package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that sets up the banner when a true learn-more value is emitted.
 */
internal class LearnMoreCollector(
    private val fragment: HomeTabFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // False is ignored; a null or non-Boolean value throws.
        if (value as Boolean) setupBannerStatic(fragment)
    }
}
