/*
 * Checks which single HomeTabBanner CurrentBannerBuilder picks from four flags, wrapping its
 * suspend createBanners in runBlocking.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Test

class CurrentBannerBuilderTest {

    private fun banner(suspension: Boolean, wearOs: Boolean, photo: Boolean, maintenanceAi: Boolean) =
        runBlocking { CurrentBannerBuilder().createBanners(suspension, wearOs, photo, maintenanceAi) }

    @Test
    fun theLowestPriorityBannerWins() {
        // Turning flags off one by one shows the order: suspension beats the profile photo, the
        // photo beats WearOS, and WearOS beats maintenance AI.
        assertSame(HomeTabBanner.BuildingSuspension, banner(true, true, true, true))
        assertSame(HomeTabBanner.ProfilePhoto, banner(false, true, true, true))
        assertSame(HomeTabBanner.WearOSSetup, banner(false, true, false, true))
        assertSame(HomeTabBanner.MaintenanceAIOnboarding, banner(false, false, false, true))
    }

    @Test
    fun noBannerToShowGivesNone() {
        assertSame(HomeTabBanner.None, banner(false, false, false, false))
    }
}
