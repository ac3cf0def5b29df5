/*
 * Logs the requested state and enables or disables swipe-to-refresh, but only touches the view
 * while _binding is non-null.
 */
package com.elnorel.elnorel.feature.hometab

import logging3.AppLogger

suspend fun HomeTabFragment.swipeToRefreshAction(
    enabled: Boolean,
) {
    AppLogger.getLogger().logInfo("HomeTabFragment", "SwipeToRefresh is enabled: $enabled")
    if (this._binding != null) {
        getBindingOf(this).swipeRefresh.isEnabled = enabled
    }
}
