/*
 * Marks the AI banner as shown only when the banner read from the State is
 * MaintenanceAIOnboarding.
 */
package com.elnorel.elnorel.feature.hometab

import androidx.compose.runtime.State

suspend fun HomeTabFragment.markAiBannerIfMaintenance(
    banner: State<*>,
) {
    val resolvedBanner = readBannerStatic(banner)
    if (resolvedBanner is HomeTabBanner.MaintenanceAIOnboarding) {
        getViewModel().markAiBannerShown()
    }
}
