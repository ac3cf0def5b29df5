package com.elnorel.elnorel.feature.hometab

// Keeps the view model's BLE proximity flag set for as long as collection runs.
internal suspend fun collectBleProximity(fragment: HomeTabFragment) {
    fragment.viewModel.setBleProximityObserving(true)

    try {
        fragment.viewModel.accessPointProximity.collect(BleSetCollector(fragment))
    } finally {
        // Also runs on cancellation, so leaving STARTED always clears the flag.
        fragment.viewModel.setBleProximityObserving(false)
    }
}
