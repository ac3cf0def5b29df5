package com.elnorel.elnorel.feature.hometab

import analytics.events.ErrorUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import logging3.AppLogger

internal suspend fun observeBleAccess(hometabfragment: HomeTabFragment) {
    try {
        val lifecycleOwner = hometabfragment.getViewLifecycleOwner()
        // Runs collection only while the view is at least STARTED, cancelling it on stop and
        // starting it fresh on each start.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectBleAccess(hometabfragment)
        }
    } catch (ex: Exception) {
        AppLogger.getInstance().logError(
            "HomeTabFragment",
            "Error observing BLE access: ${ex.message}"
        )
        ErrorUtils.reportError(ex, "HomeTabFragment")
    }
}
