/*
 * Collects access point BLE proximity while the fragment's view is at least STARTED, restarting
 * collection each time it returns to STARTED, and logs and reports any other exception.
 */
package com.elnorel.elnorel.feature.hometab

import analytics.events.ErrorUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.cancellation.CancellationException
import logging3.AppLogger

internal suspend fun observeBleProximity(fragment: HomeTabFragment) {
    try {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectBleProximity(fragment)
        }
    } catch (cancellation: CancellationException) {
        // Rethrown so that cancelling the calling coroutine still stops it, instead of being
        // logged as an error.
        throw cancellation
    } catch (throwable: Exception) {
        AppLogger.getInstance().logError("HomeTabFragment", "Error observing access point BLE proximity: ${throwable.message}")
        ErrorUtils.reportError(throwable, "HomeTabFragment")
    }
}
