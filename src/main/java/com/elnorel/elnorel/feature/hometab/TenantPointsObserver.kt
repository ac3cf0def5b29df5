/*
 * Collects tenant points into a TenantPointsCollector. A NetworkErrorException clears the shown
 * access points, and the swipe-refresh spinner is stopped however collection ends.
 */
package com.elnorel.elnorel.feature.hometab

import android.accounts.NetworkErrorException

internal class TenantPointsObserver(
    private val fragment: HomeTabFragment,
) {
    suspend fun observe() =
        try {
            fragment.viewModel.tenantPointsFlow().collect(TenantPointsCollector(fragment))
        } catch (e: NetworkErrorException) {
            fragment.clearAccessPointsStatic()
        } finally {
            fragment.getBindingOf().swipeRefresh.isRefreshing = false
        }
}
