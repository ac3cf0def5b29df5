/*
 * Gathers the home-tab banners that apply and lets HomeTabBanner.select choose the single one
 * returned.
 */
package com.elnorel.elnorel.feature.hometab

class CurrentBannerBuilder {
    suspend fun createBanners(
        showBuildingSuspension: Boolean,
        showWearOsSetup: Boolean,
        showProfilePhoto: Boolean,
        showMaintenanceAiOnboarding: Boolean
    ): HomeTabBanner {
        // Insertion order, not parameter order, sets the order select receives: profile photo
        // comes before Wear OS setup.
        val list = mutableListOf<HomeTabBanner>()
        if (showBuildingSuspension) list.add(HomeTabBanner.BuildingSuspension)
        if (showProfilePhoto) list.add(HomeTabBanner.ProfilePhoto)
        if (showWearOsSetup) list.add(HomeTabBanner.WearOSSetup)
        if (showMaintenanceAiOnboarding) list.add(HomeTabBanner.MaintenanceAIOnboarding)
        return HomeTabBanner.select(list)
    }
}
