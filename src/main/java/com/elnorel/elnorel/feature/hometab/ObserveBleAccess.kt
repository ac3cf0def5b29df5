/*
 * Collects the view model's bleAccess flow into a BleAccessCollector while the view lifecycle is
 * at least STARTED, and logs and reports any failure other than cancellation.
 */
package com.elnorel.elnorel.feature.hometab

import analytics.events.ErrorUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import logging3.AppLogger
import kotlin.coroutines.cancellation.CancellationException

suspend fun HomeTabFragment.collectBleAccess() {
    viewModel.bleAccess.collect(
        collector =
        BleAccessCollector(
            fragment = this@collectBleAccess,
        )
    )
}

internal suspend fun observeBleAccess(hometabfragment: HomeTabFragment) {
    try {
        val lifecycleOwner = hometabfragment.getViewLifecycleOwner()
        // repeatOnLifecycle cancels collection when the lifecycle drops below STARTED and restarts
        // it on return.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            hometabfragment.collectBleAccess()
        }
    } catch (ex: CancellationException) {
        // Rethrown so that coroutine cancellation is not logged as an error.
        throw ex
    } catch (ex: Exception) {
        AppLogger.getInstance().logError(
            "HomeTabFragment",
            "Error observing BLE access: ${ex.message}"
        )
        ErrorUtils.reportError(ex, "HomeTabFragment")
    }
}
