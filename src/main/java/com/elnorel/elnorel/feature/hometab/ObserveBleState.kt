/*
 * Suspends while collecting the view model's yaleValidationStateFlow into a BleStateCollector.
 */
package com.elnorel.elnorel.feature.hometab

suspend fun HomeTabFragment.observeBleState() {
    getViewModel().yaleValidationStateFlow.collect(
        collector =
        BleStateCollector(
            fragment = this@observeBleState,
        )
    )
}
