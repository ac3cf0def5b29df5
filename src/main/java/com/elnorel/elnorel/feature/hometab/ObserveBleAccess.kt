package com.elnorel.elnorel.feature.hometab

suspend fun HomeTabFragment.observeBleAccess() {
    // Suspends the caller until collection ends or the calling coroutine is cancelled.
    getViewModel().bleAccessState.collect(
        collector =
        BleAccessCollector(
            fragment = this@observeBleAccess,
        )
    )
}
