/*
 * Runs observeBleState while the view lifecycle is at least STARTED and restarts it each time the
 * view returns to STARTED; failures other than cancellation are logged as warnings and reported.
 */
package com.elnorel.elnorel.feature.hometab

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import logging3.AppLogger
import analytics.events.ErrorUtils
import kotlin.coroutines.cancellation.CancellationException

suspend fun HomeTabFragment.observeBleEnabledLifecycle() {
    try {
        viewLifecycleOwner.repeatOnLifecycle(
            state = Lifecycle.State.STARTED,
            block = {
                observeBleState()
            }
        )
    } catch (e: CancellationException) {
        // Rethrown so that cancellation of the calling coroutine is not swallowed by the catch
        // below.
        throw e
    } catch (e: Exception) {
        // Any other failure ends observation; it is logged and reported, not rethrown.
        AppLogger.getLogger().logWarningMessage("HomeTabFragment", "Error observing BLE State: ${e.message}")
        ErrorUtils.reportError(e, "HomeTabFragment")
    }
}
